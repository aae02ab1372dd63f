/*
 * Holds a view's centre and zoom level and calls invalidate on the view after each change, so it
 * redraws. Zoom is clamped to the view's MapZoomControls limits. getBoundingBox converts the four
 * screen corners into map positions at a given zoom without changing the zoom that is shown.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.geo.model.MapPosition;

/** The centre and zoom level of a map view; changes redraw it. */
public class MapViewPosition {
    private final SailsMapView view;
    /**
     * Starts at (0, 0), where ImageLayer puts the centre of the floor plan.
     */
    private GeoPoint center = new GeoPoint(0, 0);
    private byte zoomLevel = 19;

    MapViewPosition(SailsMapView view) {
        this.view = view;
    }

    public GeoPoint getCenter() { return center; }

    public void setCenter(GeoPoint center) {
        this.center = center;
        view.invalidate();
    }

    public byte getZoomLevel() { return zoomLevel; }

    /** Kept within the limits of the view's zoom controls. */
    public void setZoomLevel(byte zoom) {
        MapZoomControls limits = view.getMapZoomControls();
        // With limits 16 to 21, a request of 25 stores 21 and a request of 10 stores 16.
        zoomLevel = (byte) Math.max(limits.min, Math.min(limits.max, zoom));
        view.invalidate();
    }

    public void setMapPosition(MapPosition position) {
        // The centre is set directly without its own invalidate; setZoomLevel below redraws for
        // both.
        center = position.center;
        setZoomLevel(position.zoomLevel);
    }

    /** The area the view shows, turned corners included, measured at the zoom level given. */
    public BoundingBox getBoundingBox(byte zoom) {
        byte shown = zoomLevel;
        // The requested zoom stands in while the corners are converted and is restored afterward
        // without invalidate, so the view never shows it.
        zoomLevel = zoom;
        // The bounds start at the opposite world extremes, so the first corner replaces all four.
        double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
        // All four corners are taken because on a turned map any of them can be the northmost or
        // eastmost.
        int[][] corners = { { 0, 0 }, { view.getWidth(), 0 }, { 0, view.getHeight() }, { view.getWidth(), view.getHeight() } };
        for (int[] c : corners) {
            int[] p = view.toPixelPosition(c[0], c[1]);
            GeoPoint g = view.getProjection().fromPixels(p[0], p[1]);
            minLat = Math.min(minLat, g.latitude);
            maxLat = Math.max(maxLat, g.latitude);
            minLon = Math.min(minLon, g.longitude);
            maxLon = Math.max(maxLon, g.longitude);
        }
        zoomLevel = shown;
        return new BoundingBox(minLat, minLon, maxLat, maxLon);
    }
}
