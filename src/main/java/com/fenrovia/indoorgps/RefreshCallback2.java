package com.fenrovia.indoorgps;

import com.fenrovia.measure.MarkerVisibleListener;

/**
 * Marker visibility changes redraw the build overlays, in build mode only.
 */
class RefreshCallback2 implements MarkerVisibleListener {
    final MainActivity activity;

    RefreshCallback2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibleChanged() {
        if (activity.appMode == 0)
            activity.updateStartHere(true);
    }
}
