package com.fenrovia.indoorgps;

import com.fenrovia.engine.MapStateListener;

class MapReadyListener implements MapStateListener {
    final CloudActivity activity;

    MapReadyListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onReady() {
        // Moves the spinner only when the map is ready and not busy, and the locator has a
        // building name and non-NaN coordinates.
        if (activity.mapView.isReady() && !activity.mapView.isBusy()
                && !activity.locator.getBuildingName().equals("") && !Double.isNaN(activity.locator.getLatitude())
                && !Double.isNaN(activity.locator.getLongitude())) {
            if (activity.selectedMode == 1) {
                // The selection's index is used directly as the spinner position.
                activity.floorSpinner.setSelection(activity.engine.getWifiSelection().index);
            } else if (activity.selectedMode == 0) {
                activity.floorSpinner.setSelection(activity.engine.getBtleSelection().index);
            }
            activity.mapView.getMapViewPosition().b((byte) 21);
        }
    }
}
