/*
 * Tracks one beacon's smoothed RSSI. addRssi feeds samples into an exponential filter and a
 * running mean absolute deviation, then update derives the ranking strength. Both factors are
 * static, so every reading shares them. expire resets the filter, and snapshot gives an
 * independent copy that later samples do not change.
 */
package com.fenrovia.engine;

/**
 * The RSSI of one BLE beacon, smoothed by a first-order filter: each sample moves the value by
 * (1 - filterFactor) of the gap (0 = raw, 0.98 = slow). The signal strength used for ordering is
 * the value less kFactor times the running deviation, so unsteady beacons rank lower.
 */
public class BeaconReading {
    // the IIR factor, the filter the beacon scan screen starts with checked
    private static double filterFactor = 0.98;
    /**
     * Static like filterFactor; changing it leaves existing strengths as they are until each
     * reading's next addRssi or update call.
     */
    private static double kFactor = 1.0;

    public final MapTarget beacon;
    private double rssi = Double.NaN;
    private double deviation = 0;
    private double signalStrength = Double.NaN;
    private long lastSeenTime;

    public BeaconReading(MapTarget beacon) {
        this.beacon = beacon;
        lastSeenTime = System.currentTimeMillis();
    }

    public static void setFilterFactor(double factor) { filterFactor = factor; }

    public static void setKFactor(double factor) { kFactor = factor; }

    public static double getKFactor() { return kFactor; }

    public void addRssi(double sample) {
        lastSeenTime = System.currentTimeMillis();
        if (Double.isNaN(rssi)) {
            rssi = sample;
        } else {
            // The deviation is updated before rssi, so it measures the gap to the previous mean.
            // With 0.98, mean -70 and sample -60: deviation 0 becomes 0.2, rssi becomes -69.8 and
            // strength -70.0.
            deviation = filterFactor * deviation + (1 - filterFactor) * Math.abs(sample - rssi);
            rssi = filterFactor * rssi + (1 - filterFactor) * sample;
        }
        update();
    }

    public double getRssi() { return rssi; }

    public double getSignalStrength() { return signalStrength; }

    /** Recomputes the strength from the current value, deviation and k factor. */
    public void update() { signalStrength = rssi - kFactor * deviation; }

    public long getLastSeenTime() { return lastSeenTime; }

    /** Forgets the filter state, so the next sample starts it afresh. */
    public void expire() {
        rssi = Double.NaN;
        deviation = 0;
        signalStrength = Double.NaN;
    }

    public BeaconReading snapshot() {
        BeaconReading copy = new BeaconReading(beacon);
        copy.rssi = rssi;
        copy.deviation = deviation;
        copy.signalStrength = signalStrength;
        copy.lastSeenTime = lastSeenTime;
        return copy;
    }
}
