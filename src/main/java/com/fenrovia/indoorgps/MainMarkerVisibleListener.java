/*
 * Bridges marker visibility events to MainActivity. While appMode is 0, each change calls
 * updateStartHere(true); other modes ignore it.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.measure.MarkerVisibleListener;

/**
 * Marker visibility changes redraw the build overlays, in build mode only.
 */
class MainMarkerVisibleListener implements MarkerVisibleListener {
    final MainActivity activity;

    MainMarkerVisibleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibleChanged() {
        if (activity.appMode == 0)
            activity.updateStartHere(true);
    }
}
