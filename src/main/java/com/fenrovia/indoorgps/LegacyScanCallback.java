/*
 * Receives LE scan results from the adapter-level API and passes each one first to the raw device
 * callback, when one is set, and then to BeaconScanner.processScanResult for parsing and merging.
 */
package com.fenrovia.indoorgps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    final BeaconScanner scanner;

    LegacyScanCallback(BeaconScanner scanner){
        this.scanner = scanner;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        if (scanner.rawScanCallback != null) {
            scanner.rawScanCallback.onDeviceFound(device, rssi, scanRecord);
        }
        scanner.processScanResult(device, rssi, scanRecord);
    }
}
