/*
 * An immutable x and y pair, returned by Projection.getTopLeft.
 */
package com.fenrovia.engine.map.model;

/** A point in Web-Mercator pixels. */
public class PixelPoint {
    public final double x;
    public final double y;

    public PixelPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
