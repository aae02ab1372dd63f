/*
 * Keeps the north compass image in step with the map by setting the image's rotation to the map
 * view's rotation angle on each rotation change.
 */
package com.fenrovia.indoorgps;

import android.os.Build;
import android.widget.ImageView;

import com.fenrovia.engine.RotationChangeListener;

class CompassUpdateListener implements RotationChangeListener {
    final MainActivity activity;

    CompassUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRotationChanged() {
        // On API levels 11 and below the compass image is left unrotated.
        if (Build.VERSION.SDK_INT > 11) {
            ((ImageView) activity.findViewById(R.id.imageViewCompassNorth))
                    .setRotation(activity.mapView.getRotationAngle());
        }
    }
}
