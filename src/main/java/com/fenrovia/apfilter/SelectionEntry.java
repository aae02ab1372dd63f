/*
 * Stores a MAC value, a name and a signal value, all fixed at construction, together with the
 * BeaconFilter that owns it.
 */
package com.fenrovia.apfilter;

public class SelectionEntry {

	final BeaconFilter owner;
	final private long mac;
	final private String name;
	final private int rssi;
	
	SelectionEntry(BeaconFilter _owner, long _mac, String _name, int _rssi)
	{
		this.owner = _owner;
		this.mac = _mac;
		this.name = _name;
		this.rssi = _rssi;		
	}
}
