/*
 * Turns sensor events into shared fields of the engine's geoUtils: the latest gravity vector, the
 * field strength and whether it lies outside 25 to 65 µT, and a running walked distance. Every
 * event overwrites or adds to those fields; other types of sensor are ignored.
 */
package com.fenrovia.engine;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** Hands the accelerometer, magnetometer and step detector readings to the engine's geoUtils. */
class MotionListener implements SensorEventListener {
    /** Metres per detected step: 1 step per second at the 0.58 m/s the build screen assumes. */
    static final double STEP_LENGTH = 0.58;
    /** The geomagnetic field's usual strength at the Earth's surface, µT; outside it is disturbed. */
    static final float FIELD_MIN = 25, FIELD_MAX = 65;

    final LocationEngine engine;

    MotionListener(LocationEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        GeoUtils g = engine.geoUtils;
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copies the three axes into the existing gravity array rather than keeping a
            // reference, since the platform may reuse the event's values array for later events.
            System.arraycopy(v, 0, g.gravity, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Field magnitude from its three axes: for example (30, 0, 40) gives 50 µT, which lies
            // inside the range, so the field is not marked disturbed.
            g.magneticStrength = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
            g.magneticDisturbed = g.magneticStrength < FIELD_MIN || g.magneticStrength > FIELD_MAX;
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Each detector event adds one step's length to the total; nothing in this class ever
            // resets it.
            g.walkedDistance += STEP_LENGTH;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
