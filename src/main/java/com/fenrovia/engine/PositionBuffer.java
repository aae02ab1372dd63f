/*
 * Appends each located position to a list that grows without limit here; getLatest gives the
 * newest entry.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

/** The trail of located positions, oldest first. */
public class PositionBuffer {
    /**
     * Public and mutable, so getLatest returns whatever was put last into the list, whether by add
     * or by direct changes.
     */
    public final List<GeoPoint> points = new ArrayList<GeoPoint>();

    public void add(GeoPoint point) {
        points.add(point);
    }

    /** The last position added, null before the first. */
    public GeoPoint getLatest() {
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }
}
