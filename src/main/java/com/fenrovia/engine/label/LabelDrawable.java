/*
 * Declares one draw call that receives the projection, the zoom, the canvas, the top-left pixel,
 * the view centre and the rotation, and returns a boolean.
 */
package com.fenrovia.engine.label;

import android.graphics.Canvas;

import com.fenrovia.engine.map.model.PixelPoint;
import com.fenrovia.engine.map.model.Projection;

/** A label drawn upright on the turned map, about the centre (centerX, centerY). */
public interface LabelDrawable {
    boolean draw(Projection projection, byte drawZoom, Canvas canvas, PixelPoint topLeftPoint, int centerX, int centerY, float rotation);
}
