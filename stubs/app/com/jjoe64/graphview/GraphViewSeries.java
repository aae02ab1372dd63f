package com.jjoe64.graphview;

/** Stand-in for GraphView's data series (com.jjoe64.graphview 3.x): a description, a style and its points. */
public class GraphViewSeries {
    /** The series style: colour and bar gap thickness. */
    public static class GraphViewSeriesStyle {
        final int color;
        final int thickness;

        public GraphViewSeriesStyle() {
            this(0xff00aaff, 1);
        }

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final String description;
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }
}
