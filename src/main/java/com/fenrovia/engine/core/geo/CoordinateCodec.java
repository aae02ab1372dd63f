/*
 * Pure static math with no state, where each decode inverts its encode at the same level and y
 * grows toward the south.
 */
package com.fenrovia.engine.core.geo;

/**
 * Web Mercator pixel coordinates (256-pixel tiles) at a zoom level, and back.
 */
public class CoordinateCodec {
    /**
     * The world's width and height in pixels: 256 doubled per level, e.g. 1024 at level 2.
     */
    private static double mapSize(byte level) { return 256.0 * Math.pow(2, level); }

    public static double encodeLongitude(double longitude, byte level) {
        return (longitude + 180) / 360 * mapSize(level);
    }

    public static double encodeLatitude(double latitude, byte level) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Latitude 0 gives half the map size, while latitude 90 or -90 makes the log term
        // infinite.
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mapSize(level);
    }

    public static double decodeLongitude(double x, byte level) {
        return x / mapSize(level) * 360 - 180;
    }

    public static double decodeLatitude(double y, byte level) {
        double n = Math.PI - 2 * Math.PI * y / mapSize(level);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
