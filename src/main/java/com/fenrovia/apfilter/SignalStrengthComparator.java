/*
 * Orders BeaconReadings by descending getRssi, strongest first.
 */
package com.fenrovia.apfilter;

import com.fenrovia.engine.BeaconReading;

import java.util.Comparator;

final class SignalStrengthComparator implements Comparator
{
	 @Override
	 public int compare(Object e1, Object e2)
	 {
		return this.compareSignal((BeaconReading)e1, (BeaconReading)e2);
	 }

	 public int compareSignal(BeaconReading e1, BeaconReading e2)
	 {
			// The difference is cast to int, so when getRssi returns a fractional value, readings
			// less than one unit apart compare as equal.
			return (int) (e2.getRssi() - e1.getRssi());
	 }


}
