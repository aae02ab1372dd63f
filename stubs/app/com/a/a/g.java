package com.a.a;

/** Stand-in for the obfuscated chart library's data point. */
public class g {
    final double x;
    final double y;

    public g(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
