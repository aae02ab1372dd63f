package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Stand-in for GraphView's bar graph view (com.jjoe64.graphview 3.x): each data point is a bar rising from
 * the bottom of the Y range, in its own equal slot.
 */
public class BarGraphView extends GraphView {
    public BarGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    void drawSeries(Canvas canvas, GraphViewSeries s, float left, float top, float width, float height) {
        float slot = width / s.values.length;
        paint.setColor(s.style.color);
        for (int i = 0; i < s.values.length; i++) {
            double y = Math.max(minY, Math.min(maxY, s.values[i].y));
            float barTop = top + (float) ((maxY - y) / (maxY - minY)) * height;
            canvas.drawRect(left + slot * i + s.style.thickness, barTop, left + slot * (i + 1) - s.style.thickness, top + height, paint);
        }
    }
}
