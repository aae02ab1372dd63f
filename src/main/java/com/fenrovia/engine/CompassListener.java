/*
 * Sensor listener that writes the first event value straight into GeoUtils.heading, which
 * getHeading returns. Accuracy changes are ignored, so low-accuracy readings still overwrite the
 * heading.
 */
package com.fenrovia.engine;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;

/** Hands the compass azimuth (degrees from north) to the engine's heading. */
class CompassListener implements SensorEventListener {
    final LocationEngine engine;

    CompassListener(LocationEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        engine.geoUtils.heading = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
