/*
 * Turns BLE advertisements into sightings of known beacons. Each new address is looked up in the
 * scanner's sorted bleBeacons, the matching beacon gets any iBeacon id parsed from the record, and
 * it is added once to the sorted bleSeen list before the scanner's listener is told.
 */
package com.fenrovia.indoorgps;

import android.bluetooth.BluetoothDevice;

import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.BleBeaconComparator;
import com.fenrovia.engine.IBeaconId;
import com.fenrovia.engine.MapTarget;

import java.util.Arrays;
import java.util.Collections;

class BleSeenCallback
        implements BleDeviceCallback
{
    BleSeenCallback(WifiBeaconScanner owner)
    {
        this.scanner = owner;
    }

    final WifiBeaconScanner scanner;

    /**
     * Records only the first sighting of each known BLE address. Later reports of an address
     * already in bleSeen are ignored, so iBeacon is never refreshed.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        // A probe holding only btleId, which is enough for BleBeaconComparator to search both
        // lists.
        MapTarget b = new MapTarget();
        b.btleId = AccessPoint.macToLong(device.getAddress());
        int pos = Collections.binarySearch(this.scanner.bleSeen, b, new BleBeaconComparator());
        // A negative result means the address has not been seen yet, and it also encodes where to
        // insert it.
        if (pos < 0)
        {
            // bleBeacons must be sorted by BleBeaconComparator.
            int pos2 = Collections.binarySearch(this.scanner.bleBeacons, b, new BleBeaconComparator());
            // Addresses missing from bleBeacons are dropped without being remembered, so every
            // later report of them repeats both searches.
            if (pos2 >= 0)
            {
                IBeaconId ib = null;
                // Parsed as an iBeacon only when bytes 4 to 8 match this header. Otherwise iBeacon
                // is set to null.
                if (HexCodec.toHex(Arrays.copyOfRange(scanRecord, 4, 9)).equals("FF4C000215"))
                {
                    // The prefix covers bytes 0 to 8, the uuid bytes 9 to 24, major bytes 25 and
                    // 26, minor bytes 27 and 28, and power byte 29. copyOfRange pads with zeros
                    // when the record is shorter.
                    String prefix = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0, 9));
                    String uuid = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 9, 25));
                    String major = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 25, 27));
                    String minor = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 27, 29));
                    // Reads the byte unsigned, then subtracts 256. For example, C5 gives 197 - 256
                    // = -59.
                    int power = Integer.parseInt(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 29, 30)), 16) - 256;
                    ib = new IBeaconId(prefix, uuid, major, minor, power);
                }
                this.scanner.bleBeacons.get(pos2).iBeacon = ib;

                // Inserting at -pos - 1 keeps bleSeen sorted for later searches.
                this.scanner.bleSeen.add(-pos - 1, this.scanner.bleBeacons.get(pos2));
                if (this.scanner.listener != null) {
                    this.scanner.listener.onScanUpdated();
                }
            }
        }
    }
}
