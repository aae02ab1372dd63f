/*
 * Map coordinate with optional route context; equality and hashing depend only on latitude and
 * longitude, not on floor or place.
 */
package com.fenrovia.engine;

/**
 * A map position; route points also carry their floor number, floor id and place.
 */
public class GeoPoint {
    public double latitude;
    public double longitude;
    public int floor;
    public String floorId;
    public Region link;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Equal when latitude and longitude are; markers compare with the parked point (1,1). */
    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).latitude == latitude && ((GeoPoint) o).longitude == longitude;
    }

    @Override
    public int hashCode() { return Double.hashCode(latitude) * 31 + Double.hashCode(longitude); }
}
