package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GraphView's graph view (com.jjoe64.graphview 3.x, the base of the bar graph used by
 * BeaconScanActivity): a fixed Y range, horizontal grid lines with their values, one label under
 * each data slot and the series drawn by the subclass. Only the members the app calls.
 */
public abstract class GraphView extends View {
    /** A data point. */
    public static class GraphViewData {
        final double x;
        final double y;

        public GraphViewData(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    final String title;
    final GraphViewStyle style = new GraphViewStyle();
    final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    double maxY = 0, minY = 0;
    String[] labels = new String[0];
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphView(Context context, String title) {
        super(context);
        this.title = title;
    }

    public GraphViewStyle getGraphViewStyle() { return style; }

    /** Sets the Y range drawn, top and bottom. */
    public void setManualYAxisBounds(double maxY, double minY) {
        this.maxY = maxY;
        this.minY = minY;
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public void setHorizontalLabels(String[] labels) {
        this.labels = labels;
        invalidate();
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    /** Draws the values of one series into the plot area. */
    abstract void drawSeries(Canvas canvas, GraphViewSeries s, float left, float top, float width, float height);

    @Override
    protected void onDraw(Canvas canvas) {
        float text = style.textSize;
        float left = text * 2.5f, top = text * (title.length() > 0 ? 2 : 1);
        float width = getWidth() - left - text / 2, height = getHeight() - top - text * 1.5f;
        if (width <= 0 || height <= 0 || maxY == minY)
            return;
        paint.setTextSize(text);
        paint.setColor(style.verticalLabelColor);
        if (title.length() > 0)
            canvas.drawText(title, left, text * 1.2f, paint);
        // one grid line with its value per tenth of the range
        for (int i = 0; i <= 10; i += 2) {
            float y = top + height * i / 10;
            paint.setColor(style.gridColor);
            if (style.gridStyle == GraphViewStyle.GridStyle.HORIZONTAL)
                canvas.drawLine(left, y, left + width, y, paint);
            paint.setColor(style.verticalLabelColor);
            canvas.drawText(Long.toString(Math.round(maxY - (maxY - minY) * i / 10)), 0, y + text / 3, paint);
        }
        for (GraphViewSeries s : series)
            drawSeries(canvas, s, left, top, width, height);
        paint.setColor(style.horizontalLabelColor);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.length; i++)
            canvas.drawText(labels[i], left + width * (i + 0.5f) / labels.length, top + height + text * 1.2f, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
