/*
 * Mutable record shared by beacon placement and scan results. Identity is type plus wifiId and
 * btleId; position, floor, MACs, names, power and the link fields play no part in equals or
 * hashCode. copy duplicates every field but shares the Floor and IBeaconId objects.
 */
package com.fenrovia.engine;

/**
 * A placed beacon (type 1 Wi-Fi, 2 BLE, 3 both) or a raw BLE scan record. Two targets are equal
 * when type and both ids match.
 */
public class MapTarget {
    public int type;
    public double latitude;
    public double longitude;
    public Floor floor;
    public long wifiId;
    public String wifiMac;
    public String wifiSsid;
    public int wifiPower;
    public long btleId;
    public String btleMac;
    public String btleName;
    public int btlePower;
    public double maxRssi;
    public IBeaconId iBeacon;
    public String storeLink;
    public String pushLink;
    public String pushName;
    public String label;
    public long scanTime;
    public long serialNumber;

    /**
     * Shallow copy: floor and iBeacon point to the same objects as in the original.
     */
    public MapTarget copy() {
        MapTarget t = new MapTarget();
        t.type = type;
        t.latitude = latitude;
        t.longitude = longitude;
        t.floor = floor;
        t.wifiId = wifiId;
        t.wifiMac = wifiMac;
        t.wifiSsid = wifiSsid;
        t.wifiPower = wifiPower;
        t.btleId = btleId;
        t.btleMac = btleMac;
        t.btleName = btleName;
        t.btlePower = btlePower;
        t.maxRssi = maxRssi;
        t.iBeacon = iBeacon;
        t.storeLink = storeLink;
        t.pushLink = pushLink;
        t.pushName = pushName;
        t.label = label;
        t.scanTime = scanTime;
        t.serialNumber = serialNumber;
        return t;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapTarget))
            return false;
        MapTarget t = (MapTarget) o;
        // instanceof is false for null, so null is never equal. Two scans with the same ids but a
        // different maxRssi or position count as the same target.
        return type == t.type && wifiId == t.wifiId && btleId == t.btleId;
    }

    @Override
    public int hashCode() { return (int) (31 * (31 * type + wifiId) + btleId); }
}
