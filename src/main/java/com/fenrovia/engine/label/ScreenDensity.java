/*
 * One shared scale factor that Projection reads when converting between Mercator pixels and view
 * pixels.
 */
package com.fenrovia.engine.label;

/** The display density the map scales its pixels by; the map view sets it. */
public class ScreenDensity {
    public static float density = 1;
}
