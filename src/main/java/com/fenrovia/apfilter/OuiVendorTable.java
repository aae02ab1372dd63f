/*
 * Maps the first three octets of a MAC address to a vendor name. The constructor reads one entry
 * per line: the first eight characters are the colon-separated prefix, and the vendor name starts
 * after a one-character separator. The entries are not sorted here, so the binary search in
 * lookupVendor gives correct answers only when the lines arrive in ascending OUI order.
 */
package com.fenrovia.apfilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OuiVendorTable {

	public String lookupVendor(String bssid)
	{
		String vendor = "";
		
		// Removing the colons turns "00:1A:2B" into "001A2B", which parses as hex to 6699.
		String oui = bssid.substring(0, 2) + bssid.substring(3, 5) + bssid.substring(6, 8);
		int oui_int = Integer.valueOf(oui, 16);
		// The probe's empty vendor string plays no part, because entries compare by OUI only.
		int pos = Collections.binarySearch(this.entries, new OuiVendorEntry(this, oui_int, ""));
		if (pos >= 0)
		{
			OuiVendorEntry entry = (OuiVendorEntry)this.entries.get(pos);
			vendor = entry.vendor;
		}
		else
		{
			vendor = "";
		}
		
		return vendor;
	}

	public static int parseOui(String _mac)
	{
		String oui = _mac.substring(0, 2) + _mac.substring(3, 5) + _mac.substring(6, 8);
		return Integer.valueOf(oui, 16);
	}

	
	public OuiVendorTable(InputStream _inStream) throws IOException
	{		
		BufferedReader reader = new BufferedReader(new InputStreamReader(_inStream));
		String line;

		// A line shorter than nine characters makes substring throw, which ends construction with
		// that exception.
		while ((line = reader.readLine()) != null)
		{
			this.entries.add(new OuiVendorEntry(this, OuiVendorTable.parseOui(line.substring(0, 8)), line.substring(9)));
		}
	}
	
	
	public List entries = new ArrayList();
}
