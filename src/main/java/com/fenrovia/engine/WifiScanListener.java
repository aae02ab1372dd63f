/*
 * Runs a repeating Wi-Fi scan loop on the engine's handler. Each scan-results broadcast feeds the
 * results to the positioner and schedules run, which asks for the next scan only while the engine
 * is started.
 */
package com.fenrovia.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each finished Wi-Fi scan to the engine's positioner; the next scan is asked for
 * SCAN_INTERVAL ms later.
 */
class WifiScanListener extends BroadcastReceiver implements Runnable {
    static final long SCAN_INTERVAL = 2000;

    final LocationEngine engine;

    WifiScanListener(LocationEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List batches = new ArrayList();
        batches.add(engine.wifiManager.getScanResults());
        engine.geoUtils.positioner.locateFromScanResults(batches);
        // Dropping any pending run first leaves at most one scan request queued, even when
        // broadcasts arrive close together.
        engine.handler.removeCallbacks(this);
        engine.handler.postDelayed(this, SCAN_INTERVAL);
    }

    @Override
    public void run() {
        if (engine.started)
            engine.wifiManager.startScan();
    }
}
