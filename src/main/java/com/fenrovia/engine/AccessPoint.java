/*
 * Wi-Fi access point record keyed by numeric MAC and SSID. Its natural order lets GeoUtils keep a
 * sorted registry and binary search it, so each MAC and SSID pair becomes one shared object.
 */
package com.fenrovia.engine;

import com.fenrovia.apfilter.ApScanList;

/**
 * A Wi-Fi access point known to a map package: MAC as a number and SSID.
 */
public class AccessPoint implements Comparable<AccessPoint> {
    public final long id;
    public final String ssid;
    /** The strongest RSSI the access point was heard at. */
    public double maxRssi;

    public AccessPoint(long id, String ssid) {
        this.id = id;
        this.ssid = ssid;
    }

    public static long macToLong(String mac) { return ApScanList.macToLong(mac); }

    /** Orders by MAC value, then by ssid, so sorted lists can be binary searched. */
    @Override
    public int compareTo(AccessPoint ap) {
        return id > ap.id ? 1 : id == ap.id ? ssid.compareTo(ap.ssid) : -1;
    }
}
