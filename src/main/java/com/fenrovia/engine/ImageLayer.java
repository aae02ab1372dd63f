/*
 * Keeps one floor-plan bitmap and draws it stretched between the map positions of its top-left and
 * bottom-right corners. corner turns fractions of the picture into map positions through zoom-16
 * Mercator pixels centred on (0, 0). draw projects those two corners for the current view, so the
 * plan follows pan and zoom. setImage or clearImage can swap the picture at any time, and draw
 * simply skips when none is set.
 */
package com.fenrovia.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.fenrovia.engine.core.geo.CoordinateCodec;
import com.fenrovia.engine.map.model.Projection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The floor-plan picture. Its centre lies on (0, 0) and one picture pixel is one Mercator pixel
 * at zoom 16, so stored positions keep their place on the plan.
 */
public class ImageLayer {
    /**
     * The zoom at which one bitmap pixel is one map pixel; corner measures the picture at this
     * zoom and nowhere else.
     */
    static final byte IMAGE_ZOOM = 16;
    private Bitmap image;

    /** null clears the picture. */
    public void setImage(Bitmap image) { this.image = image; }

    public void clearImage() { image = null; }

    public boolean hasImage() { return image != null; }

    public GeoPoint getCenter() { return new GeoPoint(0, 0); }

    public void saveImage(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /** The map position of a point of the picture, given as parts of its width and height. */
    GeoPoint corner(double fx, double fy) {
        // Mercator puts both the equator and the prime meridian at the middle of the pixel world,
        // so this one value serves as the centre row and the centre column.
        double half = CoordinateCodec.encodeLongitude(0, IMAGE_ZOOM);
        // Pixel y grows southward. With a 400-pixel-high picture, fy = 0 gives half - 200, the
        // northern edge, and fy = 1 gives half + 200, the southern edge.
        return new GeoPoint(CoordinateCodec.decodeLatitude(half + (fy - 0.5) * image.getHeight(), IMAGE_ZOOM),
                CoordinateCodec.decodeLongitude(half + (fx - 0.5) * image.getWidth(), IMAGE_ZOOM));
    }

    void draw(Canvas canvas, Projection projection) {
        if (image == null)
            return;
        // Corners (0, 0) and (1, 1) are the top-left and bottom-right. The projection places them
        // for the current zoom, so the rect grows and shrinks with it.
        Point a = projection.toPixels(corner(0, 0), new Point());
        Point b = projection.toPixels(corner(1, 1), new Point());
        canvas.drawBitmap(image, null, new Rect(a.x, a.y, b.x, b.y), null);
    }
}
