/*
 * Fingerprint point that both builds its stored signature and scores live scans against it. rank
 * averages several Wi-Fi scans per access point into a target point, and buildBeaconPoint fills
 * this point from beacon readings; both keep transmitters sorted strongest first, with names and
 * levels in parallel lists. scoreCluster and matchBeacons then compute a root mean square RSSI
 * difference that penalises transmitters heard on only one side, and return it with the count of
 * shared transmitters.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One fingerprint point: a position with the mean RSSI of each access point (technology 0) or
 * BLE beacon (technology 1) heard there, strongest first, and the sensor values of the walk
 * (magC compass angle, magD path length, magB steady). It scores observed scans against itself.
 */
public class RankingContext {
    /** RSSI taken for a transmitter heard on one side only. */
    static final double MISSING_RSSI = -100;

    public double latitude;
    public double longitude;
    public int technology;
    /**
     * Parallel to levels: accessPoints.get(i) has mean RSSI levels.get(i), kept strongest first by
     * insertByLevel.
     */
    public List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
    public List<Double> levels = new ArrayList<Double>();
    /**
     * Parallel to beaconRssi, in the same strongest-first order as the Wi-Fi lists.
     */
    public List<MapTarget> beacons = new ArrayList<MapTarget>();
    public List<Double> beaconRssi = new ArrayList<Double>();
    public double magC;
    public double magD;
    public boolean magB;

    public RankingContext(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Merges the scans taken at this point into self: each access point gets its mean RSSI over
     * the scans that heard it.
     */
    public RankingContext rank(RankingContext self, List<RankingContext> scans, double pathLength,
            float angle, boolean steady) {
        // aps and sums run in parallel: sums.get(i) holds {RSSI total, number of scans heard in}
        // for aps.get(i).
        List<AccessPoint> aps = new ArrayList<AccessPoint>();
        List<double[]> sums = new ArrayList<double[]>();
        for (RankingContext scan : scans) {
            for (int i = 0; i < scan.accessPoints.size(); i++) {
                // A linear search by same(), so merging costs time in proportion to access points
                // times readings.
                int at = find(aps, scan.accessPoints.get(i));
                if (at < 0) {
                    aps.add(scan.accessPoints.get(i));
                    sums.add(new double[2]);
                    at = aps.size() - 1;
                }
                // Example: an access point heard at -60 and -70 in two of three scans averages
                // -130 / 2 = -65; the scan that missed it is not counted as MISSING_RSSI here.
                sums.get(at)[0] += scan.levels.get(i).doubleValue();
                sums.get(at)[1]++;
            }
        }
        // Results go into self, not this; self's beacon lists are left as they were.
        self.technology = 0;
        self.accessPoints.clear();
        self.levels.clear();
        for (int i = 0; i < aps.size(); i++)
            insertByLevel(self.accessPoints, self.levels, aps.get(i), sums.get(i)[0] / sums.get(i)[1]);
        // The sensor values describe the walk to this point and are stored unchanged with it.
        self.setSensors(pathLength, angle, steady);
        return self;
    }

    /** The BLE twin of rank: the filtered RSSI of each reading. */
    public RankingContext buildBeaconPoint(List<BeaconReading> readings, double pathLength, float angle,
            boolean steady) {
        // Unlike rank, it writes into this and takes each reading as given, without merging, so a
        // beacon with two readings is stored twice.
        technology = 1;
        beacons.clear();
        beaconRssi.clear();
        for (BeaconReading reading : readings)
            insertByLevel(beacons, beaconRssi, reading.beacon, reading.getRssi());
        setSensors(pathLength, angle, steady);
        return this;
    }

    private void setSensors(double pathLength, float angle, boolean steady) {
        magC = angle;
        magD = pathLength;
        magB = steady;
    }

    private static <T> void insertByLevel(List<T> items, List<Double> levels, T item, double level) {
        // Binary search over the descending levels gives the insert point; a miss returns minus
        // the point minus one, undone on the next line. Example: levels [-50, -70] and -60 give
        // -2, so -60 goes in at 1: [-50, -60, -70].
        int at = Collections.binarySearch(levels, level, new DescendingDoubleComparator());
        at = at < 0 ? -at - 1 : at;
        items.add(at, item);
        levels.add(at, level);
    }

    /** Scores an observed Wi-Fi scan against this point. */
    public ScoredCluster scoreCluster(List<AccessPoint> aps, List<Double> rssi) {
        return score(accessPoints, levels, aps, rssi);
    }

    public ScoredCluster matchBeacons(List<MapTarget> targets, List<Double> rssi) {
        return score(beacons, beaconRssi, targets, rssi);
    }

    /**
     * AccessPoints match by compareTo, anything else by btleId; both arguments must be of the same
     * kind or the cast fails.
     */
    private static boolean same(Object a, Object b) {
        if (a instanceof AccessPoint)
            return ((AccessPoint) a).compareTo((AccessPoint) b) == 0;
        return ((MapTarget) a).btleId == ((MapTarget) b).btleId;
    }

    private static int find(List<?> items, Object item) {
        for (int i = 0; i < items.size(); i++)
            if (same(items.get(i), item))
                return i;
        return -1;
    }

    /**
     * Root mean square RSSI difference over the transmitters heard on either side, a missing one
     * counting as MISSING_RSSI; lower is better and Double.MAX_VALUE means nothing in common.
     * The order of the result is the number of transmitters in common.
     */
    private ScoredCluster score(List<?> mine, List<Double> myRssi, List<?> seen, List<Double> seenRssi) {
        double sum = 0;
        int common = 0;
        // First pass: every transmitter seen, counting those this point also has; a missing one is
        // compared against MISSING_RSSI.
        for (int i = 0; i < seen.size(); i++) {
            int at = find(mine, seen.get(i));
            double level = at < 0 ? MISSING_RSSI : myRssi.get(at).doubleValue();
            if (at >= 0)
                common++;
            sum += Math.pow(level - seenRssi.get(i).doubleValue(), 2);
        }
        // Second pass adds the squared gap for this point's transmitters that the scan did not
        // hear.
        for (int i = 0; i < mine.size(); i++)
            if (find(seen, mine.get(i)) < 0)
                sum += Math.pow(myRssi.get(i).doubleValue() - MISSING_RSSI, 2);
        // The union size: e.g. mine A -60, B -70 and seen A -62, C -80 give count 2 + 2 - 1 = 3
        // and sum 4 + 400 + 900 = 1304, so the score is about 20.85.
        int count = seen.size() + mine.size() - common;
        // No shared transmitter scores Double.MAX_VALUE, even for two empty lists, which also
        // keeps a zero count out of the division.
        double score = common == 0 ? Double.MAX_VALUE : Math.sqrt(sum / count);
        return new ScoredCluster(this, latitude, longitude, common, score);
    }
}
