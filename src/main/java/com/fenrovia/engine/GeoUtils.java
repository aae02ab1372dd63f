package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The engine core: the loaded building and its current floor, the building's access point
 * registry, the fingerprint matcher with its floor decision, and the position filter.
 */
public class GeoUtils {
    /** Sphere radius of map distances, the one WifiPositioner projects steps on. */
    static final double EARTH_RADIUS = 6378137;
    /** How many best fingerprints make a fix. */
    static final int NEAREST = 3;

    public IndoorMap building = new IndoorMap("0", "Initialize");
    public Floor floor = building.currentFloor;
    final WifiPositioner positioner = new WifiPositioner(this);
    LocationFix lastFix;
    double fixLatitude = Double.NaN;
    double fixLongitude = Double.NaN;
    /** The last locate result: the best candidates (ScoredCluster) and their centre. */
    public RankedCluster locateResult;
    public PositionListener positionListener;
    OnMapReadyListener mapReadyListener;
    private Floor reportedFloor;
    double heading;
    double secondaryHeading;
    boolean stepTracking;
    private final FloorResult wifiFloorGuess = new FloorResult();
    private final FloorResult beaconFloorGuess = new FloorResult();

    /** Great-circle distance in map metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    double getDistanceScale() { return floor.scale; }

    double getHeading() { return heading; }

    double getSecondaryHeading() { return secondaryHeading; }

    boolean isStepTrackingEnabled() { return stepTracking; }

    public double getLatitude() { return positioner.smoothedLatitude; }

    public double getLongitude() { return positioner.smoothedLongitude; }

    public FloorResult getWifiFloorGuess() { return wifiFloorGuess; }

    public FloorResult getBeaconFloorGuess() { return beaconFloorGuess; }

    /** Takes building.currentFloor as the floor to locate on; the position starts over. */
    public void refreshData() {
        floor = building.currentFloor;
        positioner.reset();
        locateResult = null;
    }

    /**
     * Returns the registered access point with the same MAC and SSID, registering ap when there
     * is none; the registry (building.places) stays sorted.
     */
    public AccessPoint registerAccessPoint(AccessPoint ap) {
        int at = Collections.binarySearch(building.places, ap);
        if (at >= 0)
            return (AccessPoint) building.places.get(at);
        building.places.add(-at - 1, ap);
        return ap;
    }

    /**
     * Called after each fix and each smoothing tick: tells the map-ready listener once a position
     * exists and again after each floor change.
     */
    void update() {
        if (Double.isNaN(getLatitude()) || reportedFloor == floor)
            return;
        reportedFloor = floor;
        FloorDetector.status = IndoorMap.floorLabel(floor.number) + " " + floor.name;
        if (FloorDetector.floorView != null)
            FloorDetector.floorView.setText(FloorDetector.status);
        if (mapReadyListener != null)
            mapReadyListener.onMapReady();
    }

    LocationFix locateByWifi(List aps, List rssi) { return locate(aps, rssi, 0, wifiFloorGuess); }

    LocationFix locateByBeacons(List beacons, List rssi) { return locate(beacons, rssi, 1, beaconFloorGuess); }

    private static ScoredCluster score(RankingContext point, List seen, List rssi, int technology) {
        return technology == 0 ? point.scoreCluster(seen, rssi) : point.matchBeacons(seen, rssi);
    }

    /**
     * Scores the scan against the fingerprints of every floor, takes the floor with the best match
     * (switching to it), and places the fix at the score-weighted centre of its NEAREST best
     * points. The error is the best score plus one; no match gives NaN and Double.MAX_VALUE.
     */
    private LocationFix locate(List seen, List rssi, int technology, FloorResult guess) {
        double best = Double.MAX_VALUE;
        guess.valid = false;
        for (int f = 0; f < building.floors.size(); f++) {
            for (List<RankingContext> path : ((Floor) building.floors.get(f)).paths) {
                for (RankingContext point : path) {
                    double s = point.technology == technology ? score(point, seen, rssi, technology).score : best;
                    if (s < best) {
                        best = s;
                        guess.valid = true;
                        guess.floorIndex = f;
                    }
                }
            }
        }
        if (!guess.valid)
            return new LocationFix(Double.NaN, Double.NaN, Double.MAX_VALUE);
        if (building.floors.get(guess.floorIndex) != floor) {
            building.currentFloor = (Floor) building.floors.get(guess.floorIndex);
            refreshData();
        }
        List<ScoredCluster> ranked = new ArrayList<ScoredCluster>();
        for (List<RankingContext> path : floor.paths)
            for (RankingContext point : path)
                if (point.technology == technology)
                    ranked.add(score(point, seen, rssi, technology));
        Collections.sort(ranked);
        RankedCluster result = new RankedCluster();
        result.items = new ArrayList(ranked.subList(0, Math.min(NEAREST, ranked.size())));
        result.score = best;
        double weights = 0;
        for (Object item : result.items) {
            ScoredCluster c = (ScoredCluster) item;
            if (c.score == Double.MAX_VALUE)
                continue;
            double w = 1 / ((c.score + 0.01) * (c.score + 0.01));
            result.latitude += w * c.latitude;
            result.longitude += w * c.longitude;
            weights += w;
        }
        result.latitude /= weights;
        result.longitude /= weights;
        locateResult = result;
        return new LocationFix(result.latitude, result.longitude, best + 1);
    }
}
