/*
 * Redraws the line, path and beacon overlays of the owning listener's activity whenever any
 * message arrives; the message content is not read.
 */
package com.fenrovia.indoorgps;

import android.os.Handler;
import android.os.Message;

class FloorLoadHandler extends Handler {
    final FloorSelectedListener owner;

    FloorLoadHandler(FloorSelectedListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.activity.refreshLineOverlay();
        owner.activity.refreshPathOverlay();
        owner.activity.refreshBeaconOverlay();
    }
}
