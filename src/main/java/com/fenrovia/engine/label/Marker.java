/*
 * Draws a bitmap centred on a geographic point through the projection. The point can be changed
 * after creation, and mapDistance is stored for other code in this package.
 */
package com.fenrovia.engine.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.map.model.Projection;

/** A bitmap centred on a map position, with the map distance of the walk it ends. */
public class Marker extends OverlayItem {
    public GeoPoint geoPoint;
    private final Bitmap bitmap;
    float mapDistance;

    public Marker(GeoPoint geoPoint, Bitmap bitmap) {
        this.geoPoint = geoPoint;
        this.bitmap = bitmap;
    }

    public GeoPoint getGeoPoint() { return geoPoint; }

    public void setGeoPoint(GeoPoint geoPoint) { this.geoPoint = geoPoint; }

    public void setMapDistance(float mapDistance) { this.mapDistance = mapDistance; }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        // A null bitmap makes the marker draw nothing, but it still keeps its point.
        if (bitmap == null)
            return;
        Point p = projection.toPixels(geoPoint, new Point());
        // Half the bitmap size is subtracted so its centre lands on the point, e.g. a 32x32 bitmap
        // at pixel (100, 200) is drawn from (84, 184).
        canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
    }
}
