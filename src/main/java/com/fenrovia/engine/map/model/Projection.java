/*
 * Each call reads the view's current centre, zoom and size, so results follow the map with no
 * cached state. toPixels and fromPixels are inverses apart from rounding to whole pixels.
 */
package com.fenrovia.engine.map.model;

import android.graphics.Point;

import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.MapViewPosition;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.engine.core.geo.CoordinateCodec;
import com.fenrovia.engine.label.ScreenDensity;

/**
 * Turns map positions into view pixels of the unrotated map and back: Web-Mercator pixels at the
 * zoom level, taken from the centre and scaled by the screen density. The view turns its canvas
 * by the rotation angle about its centre after this.
 */
public class Projection {
    private final SailsMapView view;

    public Projection(SailsMapView view) {
        this.view = view;
    }

    /**
     * Writes into out and returns it, so callers can reuse one Point.
     */
    public Point toPixels(GeoPoint in, Point out) {
        MapViewPosition position = view.getMapViewPosition();
        byte zoom = position.getZoomLevel();
        GeoPoint c = position.getCenter();
        // Offsets are taken from the centre's Mercator pixel, so the centre itself lands in the
        // middle of the view.
        double dx = CoordinateCodec.encodeLongitude(in.longitude, zoom) - CoordinateCodec.encodeLongitude(c.longitude, zoom);
        double dy = CoordinateCodec.encodeLatitude(in.latitude, zoom) - CoordinateCodec.encodeLatitude(c.latitude, zoom);
        // Mercator offsets are multiplied by density, e.g. dx 10 at density 2 on a 1080-wide view
        // gives x = 540 + 20 = 560.
        out.x = (int) Math.round(view.getWidth() / 2.0 + dx * ScreenDensity.density);
        out.y = (int) Math.round(view.getHeight() / 2.0 + dy * ScreenDensity.density);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        MapViewPosition position = view.getMapViewPosition();
        byte zoom = position.getZoomLevel();
        GeoPoint c = position.getCenter();
        // Reverses toPixels: the view offset from the middle is divided by density, added to the
        // centre's Mercator pixel, then decoded.
        double px = CoordinateCodec.encodeLongitude(c.longitude, zoom) + (x - view.getWidth() / 2.0) / ScreenDensity.density;
        double py = CoordinateCodec.encodeLatitude(c.latitude, zoom) + (y - view.getHeight() / 2.0) / ScreenDensity.density;
        return new GeoPoint(CoordinateCodec.decodeLatitude(py, zoom), CoordinateCodec.decodeLongitude(px, zoom));
    }

    /** The Mercator pixel shown at the view's top-left corner when the map is not turned. */
    public PixelPoint getTopLeft() {
        MapViewPosition position = view.getMapViewPosition();
        byte zoom = position.getZoomLevel();
        GeoPoint c = position.getCenter();
        return new PixelPoint(CoordinateCodec.encodeLongitude(c.longitude, zoom) - view.getWidth() / 2.0,
                CoordinateCodec.encodeLatitude(c.latitude, zoom) - view.getHeight() / 2.0);
    }
}
