/*
 * Orders BtleDevice entries by maxRssi, strongest first; for example, -50 sorts before -70, and
 * equal values compare as 0.
 */
package com.fenrovia.indoorgps;

import java.util.Comparator;

class BtleRssiComparator implements Comparator {
	public int compareByRssi(BtleDevice o1, BtleDevice o2) {
		return o1.maxRssi > o2.maxRssi? -1:(o1.maxRssi==o2.maxRssi?0:1);
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByRssi((BtleDevice)lhs, (BtleDevice)rhs);
	}
}
