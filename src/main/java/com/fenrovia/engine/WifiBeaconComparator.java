/*
 * Orders map targets by wifiId alone, ascending, so sorted lists can be binary-searched by it.
 */
package com.fenrovia.engine;

import java.util.Comparator;

/** Orders beacons by Wi-Fi id (IndoorMap.wifiBeacons). */
public class WifiBeaconComparator implements Comparator<MapTarget> {
    @Override
    public int compare(MapTarget a, MapTarget b) { return Long.compare(a.wifiId, b.wifiId); }
}
