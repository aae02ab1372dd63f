/*
 * Wraps the API 21 BLE scan calls for BeaconScanner and reads the owner's scanner, settings and
 * callback on each call. stopScan stops the scan registered with the same callback that startScan
 * used.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;

/**
 * TargetApi only marks the class for API 21; it does not check the running device's version.
 */
@TargetApi(21)
class LollipopBleScanner {
    final BeaconScanner owner;

    LollipopBleScanner(BeaconScanner owner) {
        this.owner = owner;
    }

    void startScan() {
        // Does nothing until both the scanner and its callback exist; a null filter list means no
        // filtering.
        if (owner.leScanner != null && owner.scanCallback != null) {
            owner.leScanner.startScan(null, owner.scanSettings, owner.scanCallback);
        }
    }

    void stopScan() {
        // Does nothing until both the scanner and its callback exist.
        if (owner.leScanner != null && owner.scanCallback != null) {
            owner.leScanner.stopScan(owner.scanCallback);
        }
    }
}
