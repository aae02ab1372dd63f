/*
 * An immutable pair of a centre point and a zoom level, both stored as given.
 */
package com.fenrovia.engine.geo.model;

import com.fenrovia.engine.GeoPoint;

/** A map position: the centre and the zoom level. */
public class MapPosition {
    public final GeoPoint center;
    public final byte zoomLevel;

    public MapPosition(GeoPoint center, byte zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
    }
}
