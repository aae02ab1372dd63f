/*
 * Selects and orders BLE beacon readings. sortBySignal returns a sorted copy using the shared
 * SignalStrengthComparator. filterByVendor keeps readings whose parsed MAC vendor value equals
 * that of one of vendorPrefixes. addEntry collects SelectionEntry objects in entries.
 */
package com.fenrovia.apfilter;

import com.fenrovia.engine.BeaconReading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BeaconFilter {

	/**
	 * Returns a new list sorted strongest first. The input list is not changed.
	 */
	public static List sortBySignal(List _beacons)
	{
		// Copying first leaves the caller's list unchanged; a null _beacons makes this constructor
		// throw NullPointerException.
		List result = new ArrayList(_beacons); 
		Collections.sort(result, comparator);
		return result;
	}
	
	/**
	 * Returns this so calls can be chained.
	 */
	public BeaconFilter addEntry(long _mac, String _name, int _rssi)
	{
		this.entries.add(new SelectionEntry(this, _mac, _name, _rssi));
		return this;
	}
	
	
	/**
	 * Keeps readings whose BSSID's first three octets match a vendorPrefixes entry. A null input
	 * gives an empty list.
	 */
	public List filterByVendor(List _beacons)
	{
		List result = new ArrayList();
		
		if (_beacons != null)
		{
			for (Object beaconObject : _beacons)
			{	
				BeaconReading beacon = (BeaconReading)beaconObject;
				int vendor = OuiVendorTable.parseOui(beacon.beacon.btleMac);
				boolean matched = false;
				for (String prefix : vendorPrefixes)
				{	
					// Each prefix is parsed again for every reading, and break stops at the first
					// match, so a reading is added at most once and in input order.
					if (vendor == OuiVendorTable.parseOui(prefix))
					{
						matched = true;
						break;
					}
				}
				if (matched)
				{	
					result.add(beacon);
				}
			}
		}
		
		return result;
	}


	static String[] emptyPrefixes = new String[0];
	
	static String[] vendorPrefixes = 
		new String[]
			{"00:1A:C0", "B4:AB:2C"}
			;
	
	static Comparator comparator = new SignalStrengthComparator();
	List entries = new ArrayList();
}
