package com.fenrovia.apfilter;

/**
 * Immutable record of one addEntry call, kept in its owner's list.
 */
public class SelectionEntry {

	final ApSelection owner;
	final private long mac;
	final private String name;
	final private int rssi;
	
	SelectionEntry(ApSelection _owner, long _mac, String _name, int _rssi)
	{
		this.owner = _owner;
		this.mac = _mac;
		this.name = _name;
		this.rssi = _rssi;		
	}
}
