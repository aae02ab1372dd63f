/*
 * Converts the radius from metres to pixels through the projection on every draw, so the circle
 * follows zoom changes.
 */
package com.fenrovia.engine.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.map.model.Projection;

/** A circle whose radius is in map metres (real metres times the floor scale). */
public class CircleItem extends OverlayItem {
    private final GeoPoint center;
    private final float radius;
    private final Paint fill;
    private final Paint stroke;

    public CircleItem(GeoPoint center, float radius, Paint fill, Paint stroke) {
        this.center = center;
        this.radius = radius;
        this.fill = fill;
        this.stroke = stroke;
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        Point c = projection.toPixels(center, new Point());
        // The radius as an arc angle, radius / EARTH_RADIUS radians, is turned into degrees and
        // added to the latitude to give a point one radius due north.
        GeoPoint north = new GeoPoint(center.latitude + Math.toDegrees(radius / GeoUtils.EARTH_RADIUS), center.longitude);
        // The pixel radius is the vertical gap to that north point.
        float r = c.y - projection.toPixels(north, new Point()).y;
        // Either paint may be null to skip that pass, and fill is drawn first so the stroke sits
        // on top.
        if (fill != null)
            canvas.drawCircle(c.x, c.y, r, fill);
        if (stroke != null)
            canvas.drawCircle(c.x, c.y, r, stroke);
    }
}
