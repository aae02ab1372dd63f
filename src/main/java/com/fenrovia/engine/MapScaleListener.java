/*
 * Pinch listener that multiplies the gesture's scale factors together and changes the zoom by one
 * level each time the running product reaches 2 or 0.5.
 */
package com.fenrovia.engine;

import android.view.ScaleGestureDetector;

/** Pinching zooms one level each time the fingers double or halve their distance. */
class MapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final SailsMapView view;
    private float scale;

    MapScaleListener(SailsMapView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Each pinch starts from a neutral product of 1.
        scale = 1;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        if (scale >= 2) {
            view.zoomIn();
            // The remainder is kept: a product of 2.4 zooms in and leaves 1.2 toward the next
            // level. At most one level changes per event.
            scale /= 2;
        } else if (scale <= 0.5f) {
            view.zoomOut();
            scale *= 2;
        }
        return true;
    }
}
