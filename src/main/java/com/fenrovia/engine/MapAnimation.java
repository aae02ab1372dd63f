/*
 * Runnable that eases a map view toward a target centre, rotation and zoom over STEPS runs 20 ms
 * apart. Callers set any of center, rotation and zoom and then call start. Each run moves a share
 * of the distance left and reposts itself, and the last run sets the exact target. A target that
 * is left unset (null, NaN or -1) is not touched.
 */
package com.fenrovia.engine;

/** Moves the centre, turns and zooms the map in ten steps of 20 ms; the last step lands exactly. */
class MapAnimation implements Runnable {
    static final int STEPS = 10;
    final SailsMapView view;
    GeoPoint center;
    float rotation = Float.NaN;
    int zoom = -1;
    private int steps;

    MapAnimation(SailsMapView view) {
        this.view = view;
    }

    void start() {
        steps = STEPS;
        // Removing any queued run first means a restart does not leave two chains racing.
        view.handler.removeCallbacks(this);
        view.handler.post(this);
    }

    @Override
    public void run() {
        MapViewPosition position = view.getMapViewPosition();
        if (center != null) {
            GeoPoint c = position.getCenter();
            // Moving 1/steps of what remains gives equal strides. From 0 to 10, steps 10 moves 1,
            // then 9/9 moves 1, and so on.
            position.setCenter(steps == 1 ? center : new GeoPoint(c.latitude + (center.latitude - c.latitude) / steps,
                    c.longitude + (center.longitude - c.longitude) / steps));
        }
        if (!Float.isNaN(rotation)) {
            float r = view.getRotationAngle();
            // the short way round
            float turn = ((rotation - r) % 360 + 540) % 360 - 180;
            view.setRotationAngle(steps == 1 ? rotation : r + turn / steps);
        }
        if (zoom >= 0) {
            byte z = position.getZoomLevel();
            // One level per run toward the target; the last run jumps to it. setZoomLevel clamps
            // each value.
            position.setZoomLevel((byte) (steps == 1 ? zoom : z + Integer.signum(zoom - z)));
        }
        if (--steps > 0) {
            view.handler.postDelayed(this, 20);
        } else {
            // The targets go back to their unset markers, so the next start animates only what is
            // set again.
            center = null;
            rotation = Float.NaN;
            zoom = -1;
        }
    }
}
