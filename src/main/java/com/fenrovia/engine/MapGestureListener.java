/*
 * Gesture callbacks that hand scrolls to view.pan and convert taps and long presses into unturned
 * map pixels for onMapClick and onMapLongClick.
 */
package com.fenrovia.engine;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Pans the map and hands taps and long presses, in unturned map pixels, to the view's hooks. */
class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SailsMapView view;

    MapGestureListener(SailsMapView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) { return true; }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        view.pan(dx, dy);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // toPixelPosition undoes the view's rotation, so the hooks get the same coordinates at any
        // map angle.
        int[] p = view.toPixelPosition(e.getX(), e.getY());
        view.onMapClick(p[0], p[1]);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int[] p = view.toPixelPosition(e.getX(), e.getY());
        view.onMapLongClick(p[0], p[1]);
    }
}
