/*
 * Receives wifi scan broadcasts for its owning scanner and merges newly seen known access points
 * into the scanner's wifiSeen list. Each result is keyed by its BSSID, turned into a long, plus
 * its SSID. The key is looked up first in wifiSeen and then in the known wifiBeacons list, both
 * searched with WifiBeaconComparator. The scanner's listener hears once per batch if the list
 * grew, and the receiver then starts the next scan itself.
 */
package com.fenrovia.indoorgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.WifiBeaconComparator;
import com.fenrovia.engine.MapTarget;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class WifiBeaconScanReceiver
        extends BroadcastReceiver
{
    WifiBeaconScanReceiver(WifiBeaconScanner owner)
    {
        this.scanner = owner;
    }

    final WifiBeaconScanner scanner;

    /**
     * Adds each known access point found in the results to wifiSeen once. This method only ever
     * adds to wifiSeen.
     */
    public void onReceive(Context context, Intent intent)
    {
        boolean changed = false;
        List scanResults = this.scanner.wifiManager.getScanResults();
        Iterator iter = scanResults.iterator();
        while (iter.hasNext())
        {
            ScanResult scanResult = (ScanResult)iter.next();
            MapTarget b = new MapTarget();
            b.wifiId = AccessPoint.macToLong(scanResult.BSSID);
            b.wifiSsid = scanResult.SSID;
            // A negative result means the access point is not in wifiSeen yet. Then -pos - 1 is
            // where it belongs: for example, pos = -3 gives insertion index 2.
            int pos = Collections.binarySearch(this.scanner.wifiSeen, b, new WifiBeaconComparator());
            if (pos < 0)
            {
                // wifiBeacons must be sorted by WifiBeaconComparator.
                int pos2 = Collections.binarySearch(this.scanner.wifiBeacons, b, new WifiBeaconComparator());
                if (pos2 >= 0)
                {
                    changed = true;

                    // The insertion point keeps wifiSeen sorted for later searches.
                    this.scanner.wifiSeen.add(-pos - 1, this.scanner.wifiBeacons.get(pos2));
                }
            }
        }
        // Fires at most once per result batch, and only if something new was added.
        if ((changed) && (this.scanner.listener != null)) {
            this.scanner.listener.onScanUpdated();
        }
        // Chains the next scan, so results keep arriving while the receiver is registered.
        this.scanner.wifiManager.startScan();
    }
}
