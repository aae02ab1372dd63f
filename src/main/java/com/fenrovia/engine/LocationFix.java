/*
 * Plain result of one fingerprint match, with a position and its match distance; the fields stay
 * writable after construction.
 */
package com.fenrovia.engine;

/** One raw fix of the fingerprint matcher; error is the match distance (lower is better). */
public class LocationFix {
    public double error;
    public double latitude;
    public double longitude;

    LocationFix(double latitude, double longitude, double error) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.error = error;
    }
}
