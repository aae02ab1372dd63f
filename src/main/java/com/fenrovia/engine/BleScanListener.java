/*
 * Receives BLE scan results and finds or creates a filtered reading for devices registered in
 * building.beacons. It feeds the result's RSSI to that reading, then passes all readings to
 * positioner.locateFromRecords after every result.
 */
package com.fenrovia.engine;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one filtered reading per heard BLE device of the building (building.beacons: those of the
 * fingerprints), and locates on each new result.
 */
class BleScanListener extends ScanCallback {
    final LocationEngine engine;
    final List<BeaconReading> readings = new ArrayList<BeaconReading>();

    BleScanListener(LocationEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        long id = AccessPoint.macToLong(result.getDevice().getAddress());
        BeaconReading reading = null;
        // There is no break, so if two readings share an id, the last one takes the sample.
        for (BeaconReading r : readings)
            if (r.beacon.btleId == id)
                reading = r;
        if (reading == null) {
            for (Object o : engine.geoUtils.building.beacons)
                if (((MapTarget) o).btleId == id)
                    reading = new BeaconReading((MapTarget) o);
            // Devices not registered in the building are dropped and get no reading.
            if (reading == null)
                return;
            readings.add(reading);
        }
        reading.addRssi(result.getRssi());
        engine.geoUtils.positioner.locateFromRecords(readings);
    }
}
