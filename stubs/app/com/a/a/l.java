package com.a.a;

/** Stand-in for the obfuscated chart library's series style: colour and bar gap thickness. */
public class l {
    final int color;
    final int thickness;

    public l() {
        this(0xff00aaff, 1);
    }

    public l(int color, int thickness) {
        this.color = color;
        this.thickness = thickness;
    }
}
