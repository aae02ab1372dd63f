package com.a.a;

/**
 * Stand-in for the obfuscated chart library's graph style (its class name is never written in the
 * app, only reached through getGraphViewStyle()): colours, grid style and text size.
 */
public class m {
    int gridColor = 0xff808080;
    n gridStyle = n.HORIZONTAL;
    float textSize = 20f;
    int horizontalLabelColor = 0xffffffff;
    int verticalLabelColor = 0xffffffff;

    /** Grid colour. */
    public void a(int color) { gridColor = color; }

    public void a(n gridStyle) { this.gridStyle = gridStyle; }

    public void a(float textSize) { this.textSize = textSize; }

    public void b(int color) { horizontalLabelColor = color; }

    public void d(int color) { verticalLabelColor = color; }
}
