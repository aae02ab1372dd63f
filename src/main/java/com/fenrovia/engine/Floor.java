/*
 * Holds one floor's map settings, radio data and fingerprint paths, and builds its route graph at
 * construction. readRegions parses places and returns the node indexes each place lists. readPath
 * then parses nodes and edges, links nodes to places by region id and fills each place's node
 * list. Places must be read first because nodes look them up. Any read failure leaves the floor
 * with no places and no nodes, and floors order by number.
 */
package com.fenrovia.engine;

import android.os.Handler;
import android.util.Xml;

import com.fenrovia.apfilter.BeaconFilter;
import com.fenrovia.apfilter.FilterConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One floor of a building package; name is its folder. The route graph of the floor comes from
 * the folder's region.xml (places) and path.xml (route nodes and edges), read when the floor
 * is made:
 *   <regions><region id name type transfer group lat lon links="2,3" nodes="0,1">
 *     <point lat lon/>... </region></regions>
 *   <path><node index lat lon region/>... <edge a b/>...</path>
 */
public class Floor implements Comparable<Floor> {
    /**
     * The building supplies the package folder that the floor's subfolder is read from; a null
     * folder skips the graph entirely.
     */
    final IndoorMap owner;
    public String id;
    public String name;
    public String description;
    public int number;
    public String location = "";
    public double scale = 1;
    public double northAngle;
    public double rotation;
    public byte zoomLevel;
    public double centerLongitude;
    public double centerLatitude;
    public File mapFile;
    public File imageFile;
    public List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
    public List<MapTarget> beacons = new ArrayList<MapTarget>();
    /**
     * Each inner list is one fingerprint path read or saved by GeoUtils; saveFloorData takes a
     * path's technology from its first point.
     */
    public List<List<RankingContext>> paths = new ArrayList<List<RankingContext>>();
    /** The vector map's lines; the plain map renderer reads none. */
    public List<List<GeoPoint>> vectorLines = new ArrayList<List<GeoPoint>>();
    public FilterConfig apIndex;
    public BeaconFilter beaconFilter;
    /**
     * Filled in the constructor through readRegions and readPath.
     */
    List<Region> regions = new ArrayList<Region>();
    List<RouteNodeSpec> nodeSpecs = new ArrayList<RouteNodeSpec>();

    public Floor(IndoorMap owner, String id, String name, String description, int number) {
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.description = description;
        this.number = number;
        if (owner.folder != null) {
            try {
                File dir = new File(owner.folder, name);
                // readRegions runs as the argument, so places exist before readPath links nodes to
                // them.
                readPath(new File(dir, "path.xml"), readRegions(new File(dir, "region.xml")));
            } catch (Exception e) {
                // a floor without a readable graph has no places and no routes
                regions.clear();
                nodeSpecs.clear();
            }
        }
    }

    /** A floor added in edit mode gets its folder name as id, so it can be found by it. */
    public String getFixedName() {
        // Mutates id as a side effect: an id of 0 becomes the folder name, and later calls leave
        // it as it is.
        if ("0".equals(id))
            id = name;
        return name;
    }

    /** The loader reads every floor's beacons with the building, so they are always there. */
    public boolean isBeaconsLoaded() { return true; }

    /** Tells handler that the beacons are there; the loader has read them with the building. */
    public void loadBeacons(Handler handler) { handler.sendEmptyMessage(0); }

    @Override
    public int compareTo(Floor f) { return Integer.compare(number, f.number); }

    static XmlPullParser open(File f) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new FileInputStream(f), "UTF-8");
        return parser;
    }

    static double num(XmlPullParser p, String attr) {
        String v = p.getAttributeValue(null, attr);
        // A missing attribute reads as 0; a non-numeric one throws NumberFormatException to the
        // caller.
        return v == null ? 0 : Double.parseDouble(v);
    }

    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<Integer>();
        if (list != null)
            for (String s : list.split(","))
                if (s.trim().length() > 0)
                    out.add(Integer.valueOf(s.trim()));
        return out;
    }

    /** Returns the route node indexes each place lists. */
    private Map<Region, List<Integer>> readRegions(File f) throws Exception {
        Map<Region, List<Integer>> nodeIndexes = new HashMap<Region, List<Integer>>();
        // A missing region.xml is not an error: the floor simply has no places, and the map comes
        // back empty.
        if (!f.exists())
            return nodeIndexes;
        XmlPullParser p = open(f);
        Region place = null;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG)
                continue;
            if (p.getName().equals("region")) {
                place = new Region();
                place.id = (int) num(p, "id");
                place.name = p.getAttributeValue(null, "name");
                place.type = p.getAttributeValue(null, "type");
                place.transferType = p.getAttributeValue(null, "transfer");
                place.groupId = (int) num(p, "group");
                place.latitude = num(p, "lat");
                place.longitude = num(p, "lon");
                place.floorNumber = number;
                place.floorName = name;
                place.linkedIds = ids(p.getAttributeValue(null, "links"));
                // The raw node indexes are kept aside because readPath only creates the nodes
                // later.
                nodeIndexes.put(place, ids(p.getAttributeValue(null, "nodes")));
                regions.add(place);
            } else if (p.getName().equals("point") && place != null) {
                place.outline.add(new GeoPoint(num(p, "lat"), num(p, "lon")));
            }
        }
        return nodeIndexes;
    }

    private void readPath(File f, Map<Region, List<Integer>> nodeIndexes) throws Exception {
        if (!f.exists())
            return;
        XmlPullParser p = open(f);
        Map<Integer, RouteNodeSpec> byIndex = new HashMap<Integer, RouteNodeSpec>();
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG)
                continue;
            if (p.getName().equals("node")) {
                RouteNodeSpec spec = new RouteNodeSpec((int) num(p, "index"), num(p, "lat"), num(p, "lon"));
                String region = p.getAttributeValue(null, "region");
                // The region attribute is parsed once per place. With duplicate place ids the last
                // match wins, and a node with no region attribute keeps link unset.
                for (Region place : regions)
                    if (region != null && place.id == Integer.parseInt(region))
                        spec.link = place;
                nodeSpecs.add(spec);
                // A repeated node index keeps both specs in nodeSpecs, but byIndex resolves to the
                // later one.
                byIndex.put(spec.index, spec);
            } else if (p.getName().equals("edge")) {
                // Edges are undirected: each end gets the other as a neighbour. An edge naming an
                // undeclared index throws on the null end, and the constructor then clears the
                // graph.
                RouteNodeSpec a = byIndex.get((int) num(p, "a"));
                RouteNodeSpec b = byIndex.get((int) num(p, "b"));
                a.neighbors.add(b);
                b.neighbors.add(a);
            }
        }
        // Runs after the whole file, so nodes are complete; every place has an entry because
        // readRegions put one in for each.
        for (Region place : regions)
            for (Integer index : nodeIndexes.get(place))
                place.nodes.add(byIndex.get(index));
    }
}
