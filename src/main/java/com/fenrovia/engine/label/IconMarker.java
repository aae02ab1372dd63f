/*
 * Places a drawable at a geographic point by treating the drawable's bounds as pixel offsets from
 * that point. The static helpers set those offsets, and both draw and hitTest add the point's
 * current pixel position.
 */
package com.fenrovia.engine.label;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.map.model.Projection;

/**
 * An icon at a map position. The drawable's bounds are taken relative to the position, so the
 * static helpers decide which part of the icon sits on the point.
 */
public class IconMarker extends OverlayItem {
    private GeoPoint position;
    private final Drawable drawable;

    public IconMarker(GeoPoint position, Drawable drawable) {
        this.position = position;
        this.drawable = drawable;
    }

    public GeoPoint getPosition() { return position; }

    public void setPosition(GeoPoint position) { this.position = position; }

    /** The icon's centre on the point. */
    public static Drawable centerBounds(Drawable d) {
        // The halves round down, so a 25-pixel width gives bounds -12 to 12, one pixel narrower
        // than the icon.
        int w = d.getIntrinsicWidth() / 2;
        int h = d.getIntrinsicHeight() / 2;
        d.setBounds(-w, -h, w, h);
        return d;
    }

    /** The icon's bottom centre (a pin's tip) on the point. */
    public static Drawable bottomCenterBounds(Drawable d) {
        int w = d.getIntrinsicWidth() / 2;
        // A bottom edge at 0 puts the whole icon above the point, e.g. a 40-pixel-high pin spans
        // -40 to 0.
        d.setBounds(-w, -d.getIntrinsicHeight(), w, 0);
        return d;
    }

    /** True when the view pixel (x, y) of the unturned map lies on the icon. */
    public boolean hitTest(Projection projection, int x, int y) {
        Point p = projection.toPixels(position, new Point());
        // Rect.contains excludes the right and bottom edges.
        return drawable.getBounds().contains(x - p.x, y - p.y);
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        Point p = projection.toPixels(position, new Point());
        // The offsets are shifted only for this draw and then restored, so later draws and hit
        // tests start from them again.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(bounds.left + p.x, bounds.top + p.y, bounds.right + p.x, bounds.bottom + p.y);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
    }
}
