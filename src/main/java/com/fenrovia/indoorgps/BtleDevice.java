/*
 * Holds one BLE device seen during a scan; its iBeacon fields stay null unless its advertisement
 * matched the iBeacon prefix.
 */
package com.fenrovia.indoorgps;

class BtleDevice
{
	String name;
	final String address;
	String prefixHex = null;
	String proximityUuid = null;
	String major = null;
	String minor = null;
	int txPower = 0;
	/**
	 * Peak RSSI seen so far; the device list is sorted by this value.
	 */
	int maxRssi=0;
	int currentRssi = 0;
	BtleDevice(String name, String address, int rssi)
	{
		this.name = name;
		this.address = address;
		this.maxRssi = rssi;
	}
}
