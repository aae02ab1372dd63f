/*
 * The order by BLE id that every binary search over the sorted beacon lists must share.
 */
package com.fenrovia.engine;

import java.util.Comparator;

/** Orders beacons by BLE id (IndoorMap.bleBeacons, Floor.beacons). */
public class BleBeaconComparator implements Comparator<MapTarget> {
    @Override
    public int compare(MapTarget a, MapTarget b) { return Long.compare(a.btleId, b.btleId); }
}
