package com.jjoe64.graphview;

/**
 * Stand-in for GraphView's graph style (com.jjoe64.graphview 3.x; the app reaches it only through
 * getGraphViewStyle()): colours, grid style and text size.
 */
public class GraphViewStyle {
    /** The grid style: horizontal lines only. */
    public enum GridStyle {
        HORIZONTAL
    }

    int gridColor = 0xff808080;
    GridStyle gridStyle = GridStyle.HORIZONTAL;
    float textSize = 20f;
    int horizontalLabelColor = 0xffffffff;
    int verticalLabelColor = 0xffffffff;

    public void setGridColor(int color) { gridColor = color; }

    public void setGridStyle(GridStyle gridStyle) { this.gridStyle = gridStyle; }

    public void setTextSize(float textSize) { this.textSize = textSize; }

    public void setHorizontalLabelsColor(int color) { horizontalLabelColor = color; }

    public void setVerticalLabelsColor(int color) { verticalLabelColor = color; }
}
