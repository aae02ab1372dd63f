/*
 * Orders ScanResults by descending level, so the strongest signal comes first.
 */
package com.fenrovia.apfilter;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class ScanLevelComparator implements Comparator
{
	 @Override
	 public int compare(Object e1, Object e2)
	 {
		return this.compareLevel((ScanResult)e1, (ScanResult)e2);
	 }

	 public int compareLevel(ScanResult e1, ScanResult e2)
	 {
			// With levels -40 and -70, compare(-70 result, -40 result) returns 30, which places
			// the -40 result first.
			return e2.level - e1.level;
	 }


}
