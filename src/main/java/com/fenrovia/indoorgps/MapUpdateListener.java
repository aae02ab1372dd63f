/*
 * Redraws the beacon overlay on every scan update.
 */
package com.fenrovia.indoorgps;

class MapUpdateListener implements ScanUpdateListener {

    final CloudActivity activity;

    MapUpdateListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanUpdated() {
        this.activity.refreshBeaconOverlay();
    }
}
