package com.a.a;

/** Stand-in for the obfuscated chart library's grid style: horizontal lines only. */
public enum n {
    HORIZONTAL
}
