/*
 * Starts and stops Bluetooth LE scanning through the adapter and callback held on the shared
 * BeaconScanner, and does nothing when either one is null.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;

@TargetApi(value=18)
class BleScanner
{
    final BeaconScanner scanner;

    BleScanner(BeaconScanner scanner)
    {
        this.scanner = scanner;
    }

    void startScan()
    {
        if (scanner.bluetoothAdapter == null)
            return;
        if (scanner.leScanCallback == null)
            return;
        // The callback is read from the scanner each time, so stopScan passes the same object that
        // startScan registered, which stopLeScan needs in order to match it.
        scanner.bluetoothAdapter.startLeScan(scanner.leScanCallback);
    }

    void stopScan()
    {
        if (scanner.bluetoothAdapter == null)
            return;
        if (scanner.leScanCallback == null)
            return;
        scanner.bluetoothAdapter.stopLeScan(scanner.leScanCallback);
    }
}
