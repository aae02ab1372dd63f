package com.fenrovia.indoorgps;

import android.annotation.TargetApi;

@TargetApi(21)
class WifiScanHelper {
    final BeaconScanner owner;

    WifiScanHelper(BeaconScanner owner) {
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
