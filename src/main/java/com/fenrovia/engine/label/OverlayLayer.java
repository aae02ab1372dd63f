/*
 * Groups overlay items into one item, so layers can nest, and later items paint over earlier ones.
 */
package com.fenrovia.engine.label;

import android.graphics.Canvas;

import com.fenrovia.engine.map.model.Projection;

import java.util.ArrayList;
import java.util.List;

/** A list of overlay items drawn in list order. */
public class OverlayLayer extends OverlayItem {
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    /**
     * Hands out the live list as a raw type, so callers add and remove items in place.
     */
    public List getItems() { return items; }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).draw(canvas, projection);
    }
}
