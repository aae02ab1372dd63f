/*
 * Turns the north compass image to the map view's rotation angle whenever the rotation changes,
 * but only on API levels above 11, since View.setRotation needs API 11.
 */
package com.fenrovia.indoorgps;

import android.os.Build;
import android.widget.ImageView;

import com.fenrovia.engine.RotationChangeListener;

class CompassRotationListener implements RotationChangeListener {

    final CloudActivity activity;

    CompassRotationListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRotationChanged() {
        if (Build.VERSION.SDK_INT > 11) {
            ((ImageView) this.activity.findViewById(R.id.imageViewCompassNorth)).setRotation(this.activity.mapView.getRotationAngle());
        }
    }
}
