/*
 * A base for map drawables, where each subclass converts its points to pixels with the projection
 * given to draw.
 */
package com.fenrovia.engine.label;

import android.graphics.Canvas;

import com.fenrovia.engine.map.model.Projection;

/** Something the map view draws on its turned canvas, in the pixels of the projection. */
public abstract class OverlayItem {
    public abstract void draw(Canvas canvas, Projection projection);
}
