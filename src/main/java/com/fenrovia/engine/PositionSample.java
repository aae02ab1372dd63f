/*
 * Plain holder: timestamp, heading and distance are final, while longitude, latitude and accuracy
 * can be changed after construction.
 */
package com.fenrovia.engine;

/** A step of WifiPositioner's history: where it started, its heading and length. */
class PositionSample {
    final WifiPositioner owner;
    final long timestamp;
    double longitude;
    double latitude;
    final double heading;
    final float distance;
    double accuracy;

    /**
     * The arguments come as longitude before latitude; swapping them shifts a sample silently, as
     * both are doubles.
     */
    PositionSample(WifiPositioner owner, long timestamp, double longitude, double latitude,
            double heading, float distance, double accuracy) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.heading = heading;
        this.distance = distance;
        this.accuracy = accuracy;
    }
}
