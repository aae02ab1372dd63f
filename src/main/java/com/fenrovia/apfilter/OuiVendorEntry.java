/*
 * Pairs a numeric OUI with a vendor name and orders entries by OUI, which lets OuiVendorTable
 * binary-search its list with a probe entry.
 */
package com.fenrovia.apfilter;

public class OuiVendorEntry implements Comparable {
	
	OuiVendorEntry(OuiVendorTable _owner, int _oui, String _vendor)
	{
		this.owner = _owner;
		this.oui = _oui;
		this.vendor = _vendor;
	}

	/**
	 * Returns -1, 0 or 1 from direct comparisons instead of a subtraction.
	 */
	public int compareOui(OuiVendorEntry _other)
	{
		if (this.oui > _other.oui)
			return 1;
		if (this.oui < _other.oui)
			return -1;
		return 0;
	}

	@Override
	public int compareTo(Object _other) 
	{
		return this.compareOui((OuiVendorEntry)_other);
	}
	
	final OuiVendorTable owner;
	
	int oui;
	String vendor;
	
	

}
