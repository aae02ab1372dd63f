/*
 * Holds a named list of FilterRule objects and applies them to Wi-Fi scan results. applyRules
 * first keeps results that match any inclusive (mode 1) rule, then removes those that match any
 * exclusive (mode 0) rule. excludeVendors drops results with an empty SSID or one with XML-special
 * characters, and those whose vendor name contains a listed keyword. sortBySignal returns a copy
 * ordered strongest first.
 */
package com.fenrovia.apfilter;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterConfig {

	public static List sortBySignal(List _accessPoints)
	{
		// Sorting a copy leaves the caller's list in its original order.
		List result = new ArrayList(_accessPoints); 
		Collections.sort(result, comparator);
		return result;
	}
	
	public FilterConfig addRule(long _mac, String _ssid, String _prefix, int _mode)
	{
		// The method returns this so calls can be chained; rules are kept in the order they were
		// added.
		this.rules.add(new FilterRule(this, _mac, _ssid, _prefix, _mode));
		return this;
	}
	
	
	public List excludeVendors(List _scanResults, OuiVendorTable _vendorTable)
	{
		List result = new ArrayList();
		
		// A null list gives an empty result.
		if (_scanResults != null)
		{
			for (Object resultObject : _scanResults)
			{	
				ScanResult aResult = (ScanResult)resultObject;
				boolean exclude = false;
				boolean ssidpass = true;
				// SSIDs containing &, <, >, " or ' are rejected, as are empty ones.
				if (aResult.SSID.contains("&") || aResult.SSID.contains("<")
						|| aResult.SSID.contains(">") || aResult.SSID.contains("\"")
						|| aResult.SSID.contains("'"))
				{
					ssidpass = false;
				}
				else if (aResult.SSID.equals(""))
					ssidpass = false;
				
				if (ssidpass)
				{
					// An unknown OUI gives "", which contains no keyword, so the result is kept. A
					// vendor "Apple, Inc." lowercases to "apple, inc.", contains "apple", and is
					// dropped.
					String vendor = _vendorTable.lookupVendor(aResult.BSSID);
					for (String prefix : vendorKeywords)
					{	
						if (vendor.toLowerCase().contains(prefix))
						{
							exclude = true;
							break;
						}
					}
					if (!exclude)
					{	
						result.add(aResult);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * In a rule, a null ssid, a mac of 0 or a null prefix matches anything, and every field that
	 * is set must match. If there are no mode 1 rules the result is empty, because only inclusive
	 * rules add entries. The break after the first match keeps each result from being added twice.
	 */
	public List applyRules(List _scanResults)
	{
		List result = new ArrayList();
		
		// keep results that match an inclusive rule (mode 1)
		for (Object resultObject : _scanResults)
		{	
			ScanResult sr = (ScanResult)resultObject;
	        
	        for (FilterRule r : this.rules)
	        {
	        	if (r.mode == 1)
	        	{
	        		boolean ssidMatched = false;
	        		boolean macMatched = false;
	        		boolean prefixMatched = false;
	        		
	        		if (r.ssid == null)
	        		{
	        			ssidMatched = true;
	        		}
	        		else if (sr.SSID.equals(r.ssid))
	        		{
	        			ssidMatched = true;
	        		}
	        		
	        		if (r.mac == 0)
	        		{
	        			macMatched = true;
	        		}
	        		else if (r.mac == ApScanList.macToLong(sr.BSSID))
	        		{
	        			macMatched = true;
	        		}
	        		
	        		if (r.bssidPrefix == null)
	        		{
	        			prefixMatched = true;
	        		}
	        		else if (sr.BSSID.substring(0, 8).equals(r.bssidPrefix))
	        		{
	        			prefixMatched = true;
	        		}
	        		
	        		if (ssidMatched && macMatched && prefixMatched)
	        		{	
	        			result.add(sr);
	        			break;
	        		}
	        	}
	        }
		}
		
		// The loop below removes from result, so it iterates over this copy to avoid a
		// ConcurrentModificationException.
		List copy = new ArrayList();
		for (Object resultObject : result)
		{	
			copy.add(resultObject);
		}
		
		// drop results that match an exclusive rule (mode 0)
		for (Object resultObject : copy)
		{	
			ScanResult sr = (ScanResult)resultObject;
	        
	        for (FilterRule r : this.rules)
	        {
	        	if (r.mode == 0)
	        	{
	        		boolean ssidMatched = false;
	        		boolean macMatched = false;
	        		boolean prefixMatched = false;
	        		
	        		if (r.ssid == null)
	        		{
	        			ssidMatched = true;
	        		}
	        		else if (sr.SSID.equals(r.ssid))
	        		{
	        			ssidMatched = true;
	        		}
	        		
	        		if (r.mac == 0)
	        		{
	        			macMatched = true;
	        		}
	        		else if (r.mac == ApScanList.macToLong(sr.BSSID))
	        		{
	        			macMatched = true;
	        		}
	        		
	        		if (r.bssidPrefix == null)
	        		{
	        			prefixMatched = true;
	        		}
	        		else if (sr.BSSID.substring(0, 8).equals(r.bssidPrefix))
	        		{
	        			prefixMatched = true;
	        		}
	        		
	        		if (ssidMatched && macMatched && prefixMatched)
	        		{	
	        			// remove takes out the first element equal to sr, and the break stops
	        			// checking after the first matching exclusive rule.
	        			result.remove(sr);
	        			break;
	        		}
	        	}
	        }
		}
		
		return result;
	}

	/**
	 * Each keyword is matched as a lowercase substring of the vendor name.
	 */
	static String[] vendorKeywords = 
		new String[]
			{"apple", "samsung", "htc", "acer", "sony", "motorla", "nokia", "lg electronic", 
				"huawei", "qisda", "murata", "broadcom", "qualcomm", "atheros", "mediatek", "marvell"}
			;
	
	static Comparator comparator = new ScanLevelComparator();
	String filterName;
	List<FilterRule> rules = new ArrayList<FilterRule>();
}
