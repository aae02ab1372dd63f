/*
 * Holds a polyline's point list by reference, so changes to that list show on the next draw.
 */
package com.fenrovia.engine.label;

import com.fenrovia.engine.GeoPoint;

import java.util.List;

/** The points of a polyline. */
public class PointChain {
    final List<GeoPoint> points;

    public PointChain(List<GeoPoint> points) {
        this.points = points;
    }
}
