/*
 * Orders WifiNetwork entries by level, strongest first, so WifiScanReceiver can read the best
 * network at index 0; for example, -40 sorts before -65.
 */
package com.fenrovia.indoorgps;

import java.util.Comparator;

class WifiLevelComparator implements Comparator {
	final BeaconSelectorDialog owner;
	WifiLevelComparator(BeaconSelectorDialog owner)
	{
		this.owner = owner;
	}
	public int compareByLevel(WifiNetwork o1, WifiNetwork o2) {
		return o1.level > o2.level? -1:(o1.level==o2.level?0:1);
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByLevel((WifiNetwork)lhs, (WifiNetwork)rhs);
	}
}
