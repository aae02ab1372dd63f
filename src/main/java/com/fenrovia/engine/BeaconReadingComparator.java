/*
 * Sorts readings by their beacon's BLE id; Long.compare avoids the overflow that a subtracted
 * difference could give.
 */
package com.fenrovia.engine;

import java.util.Comparator;

/** Orders readings by the BLE id of their beacon. */
public class BeaconReadingComparator implements Comparator<BeaconReading> {
    @Override
    public int compare(BeaconReading a, BeaconReading b) { return Long.compare(a.beacon.btleId, b.beacon.btleId); }
}
