/*
 * Keeps a list of access points sorted by BSSID key and SSID, merges each batch of Wi-Fi scan
 * results into it, then rebuilds the SSID groups and sorts them with ApGroupComparator. Points
 * persist across calls unless the clear flag is set, so each point's maxLevel is the best level
 * seen since the last clear.
 */
package com.fenrovia.apfilter;

import android.net.wifi.ScanResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class ApScanList {
  OuiVendorTable macResolver = null;
  List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
  List<ApGroup> groups = new ArrayList<ApGroup>();
  Comparator groupComparator = new ApGroupComparator(this);

  // Parses a colon-separated MAC address into its numeric value.
  public static long macToLong(String mac) {
    return Long.valueOf(mac.substring(0, 2) + mac.substring(3, 5) + mac.substring(6, 8) + mac.substring(9, 11) + mac.substring(12, 14) + mac.substring(15, 17), 16).longValue();
  }

  public void updateScanResults(List scanResults, boolean isClear) {
    if (isClear)
      accessPoints.clear();

    for (Iterator scani = scanResults.iterator(); scani.hasNext(); ) {
      ScanResult result = (ScanResult)scani.next();
      int aploc = Collections.binarySearch(accessPoints, new AccessPoint(this, result.SSID, result.BSSID));

      if (aploc < 0) {
        accessPoints.add(-aploc - 1, new AccessPoint(this, result.SSID, result.BSSID));
        // A miss returns -(insertion point) - 1; for example, -3 inserts at index 2, which keeps
        // the list sorted for later searches.
        aploc = -aploc - 1;
      }

      accessPoints.get(aploc).recordLevel(result.level);
      GregorianCalendar cal = new GregorianCalendar();
      // Time of day on a 12-hour clock with no AM/PM marker.
      String time = new SimpleDateFormat("hh:mm:ss").format(cal.getTime());
      accessPoints.get(aploc).lastSeen = time;
    }

    List newgroups = new ArrayList();

    for (Iterator api = accessPoints.iterator(); api.hasNext(); ) {
      AccessPoint ap = (AccessPoint)api.next();
      boolean found = false;

      for (Iterator groupi = newgroups.iterator(); groupi.hasNext(); ) {
        ApGroup group = (ApGroup)groupi.next();

        if (!ap.ssid.equals(group.ssid))
          continue;

        int aploc = Collections.binarySearch(group.members, ap);

        if (aploc < 0)
          group.members.add(-aploc - 1, ap);

        found = true;
        break;
      }

      if (!found) {
        ApGroup group = new ApGroup(this, ap.ssid);
        group.members.add(ap);
        newgroups.add(group);

        if (ap.maxLevel > group.maxLevel) {
          group.maxLevel = ap.maxLevel;
        }
      }
    }

    Collections.sort(newgroups, this.groupComparator);
    // Groups are replaced wholesale, so the selected and expanded flags start false again on each
    // update.
    groups = newgroups;
  }
}
