package com.fenrovia.engine;

/**
 * A map position; route points also carry their floor number, floor id and place.
 */
public class GeoPoint {
    public double latitude;
    public double longitude;
    public int floor;
    public String floorId;
    public EngineConfig link;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
