/*
 * When the map reports ready, selects the floor spinner entry guessed from Wi-Fi (technologyIndex
 * 0) or beacon (technologyIndex 1) signals, then sets zoom level 21.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.engine.OnMapReadyListener;

class MapReadyListener implements OnMapReadyListener {
    final CloudActivity activity;

    MapReadyListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onMapReady() {
        // Moves the spinner only when the map is ready, and the locator has a building name and
        // non-NaN coordinates.
        if (activity.mapView.isReady()
                && !activity.geoUtils.building.label.equals("") && !Double.isNaN(activity.geoUtils.getLatitude())
                && !Double.isNaN(activity.geoUtils.getLongitude())) {
            // Any other technologyIndex leaves the spinner as it is but still applies the zoom.
            if (activity.technologyIndex == 0) {
                activity.floorSpinner.setSelection(activity.geoUtils.getWifiFloorGuess().floorIndex);
            } else if (activity.technologyIndex == 1) {
                activity.floorSpinner.setSelection(activity.geoUtils.getBeaconFloorGuess().floorIndex);
            }
            // The zoom level is passed as a byte, hence the cast.
            activity.mapView.getMapViewPosition().setZoomLevel((byte) 21);
        }
    }
}
