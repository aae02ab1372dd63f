/*
 * A polyline of exactly two points. setPoints builds a new chain instead of editing the old one,
 * so the earlier list is left as it was.
 */
package com.fenrovia.engine.label;

import android.graphics.Paint;

import com.fenrovia.engine.GeoPoint;

import java.util.Arrays;

/** A straight line between two points. */
public class LineOverlay extends PolylineItem {
    public LineOverlay(GeoPoint a, GeoPoint b, Paint paint) {
        super(new PointChain(Arrays.asList(a, b)), paint);
    }

    public void setPoints(GeoPoint a, GeoPoint b) { setPointChain(new PointChain(Arrays.asList(a, b))); }
}
