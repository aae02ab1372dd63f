/*
 * Passes each click straight to the map view's zoomOut, whichever view was clicked.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    final CloudActivity activity;

    ZoomOutClickListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(View view) {
        activity.mapView.zoomOut();
    }
}
