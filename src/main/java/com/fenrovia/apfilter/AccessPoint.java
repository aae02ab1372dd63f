/*
 * Holds one scanned access point keyed by its BSSID as a number. It keeps the strongest signal
 * level reported and orders points by that key and then by SSID, so sorted lists of points can be
 * binary-searched.
 */
package com.fenrovia.apfilter;

public class AccessPoint
  implements Comparable<AccessPoint>
{
  public final long macKey;
  public final String ssid;
  public final String bssid;
  String vendor;
  String lastSeen;
  public boolean active;
  public int maxLevel;
  final ApScanList owner;

  public AccessPoint(ApScanList owner, String ssid, String bssid)
  {
    this.owner = owner;
    this.active = false;
    this.maxLevel = -100;
    this.bssid = bssid;
    this.macKey = ApScanList.macToLong(bssid);
    this.ssid = ssid;

    if (owner.macResolver != null)
      this.vendor = owner.macResolver.lookupVendor(bssid);
  }

  public int compareMac(AccessPoint ap)
  {
    // Equal keys fall back to SSID, so one BSSID seen with two SSIDs stays as two entries.
    return this.macKey > ap.macKey ? 1 : this.macKey == ap.macKey ? this.ssid.compareTo(ap.ssid) : -1;
  }

  public void recordLevel(int level)
  {
    if (level > this.maxLevel)
      this.maxLevel = level;
  }

  @Override
  public int compareTo(AccessPoint other) {
    return compareMac(other);
  }
}
