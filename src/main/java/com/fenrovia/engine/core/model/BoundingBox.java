/*
 * An immutable rectangle whose constructor stores the bounds as given, without checking that each
 * min is below its max.
 */
package com.fenrovia.engine.core.model;

/** A latitude/longitude rectangle. */
public class BoundingBox {
    public final double minLatitude;
    public final double minLongitude;
    public final double maxLatitude;
    public final double maxLongitude;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
    }

    /** True when the two boxes share at least a point. */
    public boolean intersects(BoundingBox b) {
        // Two closed intervals overlap when each starts no later than the other ends, so boxes
        // touching only at an edge count as intersecting.
        return minLatitude <= b.maxLatitude && b.minLatitude <= maxLatitude
                && minLongitude <= b.maxLongitude && b.minLongitude <= maxLongitude;
    }
}
