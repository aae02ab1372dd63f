/*
 * Holds a place's identity, floor, centre point, outline, route nodes and links; covers tests a
 * point against the outline, and the map view uses it, with the centre point, to decide which
 * places a tap hits.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A place of a floor (region.xml): a polygon with route nodes; type "transfer" places
 * (stairs, escalators, elevators) link to the places of the same shaft on other floors.
 */
public class Region {
    /** A run mode the sample map sets before it makes its engine (2); nothing here reads it. */
    public static int mode;
    public int id;
    public String name;
    public String type;
    public String transferType;
    int groupId;
    int floorNumber;
    String floorName;
    double latitude;
    double longitude;
    public List<Integer> linkedIds = new ArrayList<Integer>();
    public List<RouteNodeSpec> nodes = new ArrayList<RouteNodeSpec>();
    /**
     * Vertices in order, with the closing edge from last to first implied; an empty outline never
     * covers anything, as the loop does not run.
     */
    List<GeoPoint> outline = new ArrayList<GeoPoint>();
    public MapTarget beacon;

    /**
     * The floor number that markers and taps are matched against.
     */
    public int getFloor() { return floorNumber; }

    public String getFloorName() { return floorName; }

    public int getGroupId() { return groupId; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getName() { return name; }

    /** Point in polygon by ray casting over the outline. */
    public boolean covers(double lat, double lon) {
        // Each edge that straddles the point's latitude and crosses east of it flips inside, so an
        // odd count means inside. Example: square with corners at 0 and 1 on both axes, point
        // (0.5, 0.5): only the edge at longitude 1 crosses east, one flip, inside.
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so the edge from last back to first is
        // tested too.
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            GeoPoint a = outline.get(i);
            GeoPoint b = outline.get(j);
            // The straddle test rules out horizontal edges, so the division below never has equal
            // latitudes.
            if ((a.latitude > lat) != (b.latitude > lat)
                    && lon < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude)
                inside = !inside;
        }
        return inside;
    }
}
