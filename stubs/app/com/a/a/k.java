package com.a.a;

/** Stand-in for the obfuscated chart library's data series: a description, a style and its points. */
public class k {
    final String description;
    final l style;
    final g[] values;

    public k(String description, l style, g[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }
}
