/*
 * Builds a path through the chain's points in order on every draw, so a chain swapped in by
 * setPointChain shows on the next draw.
 */
package com.fenrovia.engine.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.fenrovia.engine.map.model.Projection;

/** A line through the points of a chain. */
public class PolylineItem extends OverlayItem {
    private PointChain chain;
    private final Paint paint;

    public PolylineItem(PointChain chain, Paint paint) {
        this.chain = chain;
        this.paint = paint;
    }

    public void setPointChain(PointChain chain) { this.chain = chain; }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        // With fewer than two points there is no segment, so nothing is drawn.
        if (chain.points.size() < 2)
            return;
        Path path = new Path();
        Point p = new Point();
        // One Point is refilled for each vertex, and its values go into the path before the next
        // call overwrites them.
        for (int i = 0; i < chain.points.size(); i++) {
            projection.toPixels(chain.points.get(i), p);
            if (i == 0)
                path.moveTo(p.x, p.y);
            else
                path.lineTo(p.x, p.y);
        }
        canvas.drawPath(path, paint);
    }
}
