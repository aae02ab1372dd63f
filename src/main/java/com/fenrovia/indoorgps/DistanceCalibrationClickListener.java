/*
 * Calibrates the map scale from the distance the user typed for the segment between the map's
 * start and stop markers.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenrovia.engine.GeoUtils;

class DistanceCalibrationClickListener implements DialogInterface.OnClickListener {

    final EditText distanceInput;
    final CloudActivity activity;

    DistanceCalibrationClickListener(CloudActivity activity, EditText distanceInput) {
        this.activity = activity;
        this.distanceInput = distanceInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Marker distance as computed by GeoUtils.distance from the two markers' latitude and
        // longitude.
        double mapDistance = GeoUtils.distance
                (this.activity.mapView.startMarker.getGeoPoint().latitude, this.activity.mapView.startMarker.getGeoPoint().longitude, this
                        .activity.mapView.stopMarker.getGeoPoint().latitude, this.activity.mapView.stopMarker.getGeoPoint().longitude);
        double enteredDistance;
        try {
            enteredDistance = Double.parseDouble(this.distanceInput.getText().toString());
        } catch (NumberFormatException e) {
            // input is empty or not a number
            return;
        }
        // The scale is map distance over entered distance: for example, 40 over 10 gives 4.0. A
        // zero entry is skipped because the double division would give infinity or NaN instead of
        // a scale.
        if(enteredDistance != 0.0D) {
            this.activity.geoUtils.setScale(mapDistance / enteredDistance);
        }
    }
}
