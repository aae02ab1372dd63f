/*
 * Bridges marker visibility events from the measure package to CloudActivity. Each change reads
 * the activity's mode and, only in mode 0, makes the start panel visible.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.measure.MarkerVisibleListener;

class CloudMarkerVisibleListener implements MarkerVisibleListener {

    final CloudActivity activity;

    CloudMarkerVisibleListener(CloudActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns the locator on only in mode 0. In any other mode, visibility changes are ignored.
     */
    @Override
    public void onVisibleChanged() {
        if (this.activity.mode == 0) {
            this.activity.setStartPanelVisible(true);
        }
    }
}
