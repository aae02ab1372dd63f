/*
 * Loads a building package and locates the device in it. loadBuilding reads the building, floors,
 * access points and placed beacons, then loadFingerprints reads each floor's index and fingerprint
 * paths. Every access point and beacon goes into sorted building registries, so equal ones are
 * shared objects. locateByWifi and locateByBeacons score a scan against every fingerprint, switch
 * to the winning floor and return a weighted fix, and update tells the map listener about new
 * floors. saveFloorData writes the current floor back in the layout loadFingerprints reads.
 */
package com.fenrovia.engine;

import android.util.Xml;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The engine core: the loaded building and its current floor, the building's access point
 * registry, the fingerprint matcher with its floor decision, and the position filter.
 */
public class GeoUtils {
    /** Sphere radius of map distances, the one WifiPositioner projects steps on. */
    public static final double EARTH_RADIUS = 6378137;
    /** How many best fingerprints make a fix. */
    static final int NEAREST = 3;

    /**
     * Placeholder until loadBuilding replaces it. floor must be reassigned whenever building or
     * its currentFloor changes, as refreshData and loadBuilding do.
     */
    public IndoorMap building = new IndoorMap("0", "Initialize");
    public Floor floor = building.currentFloor;
    /**
     * Owns the smoothed position that getLatitude and getLongitude read; refreshData resets it on
     * a floor change.
     */
    final WifiPositioner positioner = new WifiPositioner(this);
    LocationFix lastFix;
    double fixLatitude = Double.NaN;
    double fixLongitude = Double.NaN;
    /** The last locate result: the best candidates (ScoredCluster) and their centre. */
    public RankedCluster locateResult;
    public PositionListener positionListener;
    /** The screen's smart-heading label, when the screen shows one. */
    public TextView smartHeadingView;
    /** Points a screen marks on the map (the robust check's best matches) and their centre. */
    public List<GeoPoint> selectedPoints = new ArrayList<GeoPoint>();
    public double selectedLatitude;
    public double selectedLongitude;
    OnMapReadyListener mapReadyListener;
    /**
     * The floor update last reported, compared by reference; it is null at start, so the first
     * position is always reported.
     */
    private Floor reportedFloor;
    /**
     * Written by CompassListener with each compass event.
     */
    double heading;
    double secondaryHeading;
    boolean stepTracking;
    /** The last accelerometer reading (gravity at rest), zero before one. */
    final float[] gravity = new float[3];
    /** The magnetometer's field strength (µT) and whether it lies outside the geomagnetic range. */
    public float magneticStrength;
    public boolean magneticDisturbed;
    /** Metres walked by the step detector since the last reset. */
    public double walkedDistance;
    /** The number of the floor two floor decisions in a row agree on, NaN until they do. */
    public final FloatHolder floorFilter = new FloatHolder();
    /**
     * Floor index of the previous decision, or -1 when it found no match, so floorFilter needs two
     * equal decisions in a row.
     */
    private int lastFloorIndex = -1;
    /** Distance in metres from the position to the reference point of the last comparison. */
    public double referenceDistance = Double.NaN;
    /**
     * Reused on every locate call and handed out by the getters, so callers see each new decision
     * in place rather than a copy.
     */
    private final FloorResult wifiFloorGuess = new FloorResult();
    private final FloorResult beaconFloorGuess = new FloorResult();
    /**
     * The folder saveFloorData writes into; set it with setPackageDir before saving.
     */
    private File packageDir;

    /** Great-circle distance in map metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula: for two points 0.001 degree of latitude apart, a is about 7.6e-11 and
        // the result is about 111.3 map metres.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min keeps rounding from pushing the square root above 1, where asin would return
        // NaN for nearly opposite points.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Distance in metres on the current floor. */
    public double distanceInMeters(double lat1, double lon1, double lat2, double lon2) {
        // Dividing by the scale turns map metres into real ones: with scale 2, 111.3 map metres
        // become 55.66 m. A scale of 0 gives infinity.
        return distance(lat1, lon1, lat2, lon2) / floor.scale;
    }

    /** Map metres per real metre of the current floor. */
    public void setScale(double scale) { floor.scale = scale; }

    double getDistanceScale() { return floor.scale; }

    /** The device heading in degrees from north, fed by the compass while calibrating. */
    public double getHeading() { return heading; }

    /** Upright: gravity lies mostly along the device's y axis (also true before any reading). */
    public boolean isUpright() {
        // With gravity (0.3, 9.7, 0.8) it is upright; with (9.7, 0.3, 0.8) it is not. All zeros
        // compare equal, hence true before any reading.
        return Math.abs(gravity[1]) >= Math.abs(gravity[0]) && Math.abs(gravity[1]) >= Math.abs(gravity[2]);
    }

    /** Forgets the last motion and magnetic readings, so a new path takes only its own. */
    public void resetSensors() {
        // walkedDistance and heading are left as they are.
        java.util.Arrays.fill(gravity, 0);
        magneticStrength = 0;
        magneticDisturbed = false;
    }

    /** Compares the position with a reference point, both longitude first: referenceDistance. */
    public void compareWithReference(double lon, double lat, double refLon, double refLat) {
        // Swaps the longitude-first arguments into the latitude-first order that distanceInMeters
        // takes, so the result is in real metres on the current floor.
        referenceDistance = distanceInMeters(lat, lon, refLat, refLon);
    }

    double getSecondaryHeading() { return secondaryHeading; }

    boolean isStepTrackingEnabled() { return stepTracking; }

    public double getLatitude() { return positioner.smoothedLatitude; }

    public double getLongitude() { return positioner.smoothedLongitude; }

    public FloorResult getWifiFloorGuess() { return wifiFloorGuess; }

    public FloorResult getBeaconFloorGuess() { return beaconFloorGuess; }

    /** Takes building.currentFloor as the floor to locate on; the position starts over. */
    public void refreshData() {
        // Callers set building.currentFloor first; locate does this when the best match lies on
        // another floor.
        floor = building.currentFloor;
        positioner.reset();
        locateResult = null;
    }

    /**
     * Returns the registered access point with the same MAC and SSID, registering ap when there
     * is none; the registry (building.accessPoints) stays sorted.
     */
    public AccessPoint registerAccessPoint(AccessPoint ap) {
        // binarySearch needs the list sorted by AccessPoint.compareTo (MAC, then SSID). For ids
        // [5, 9] and a new id 7 it returns -2, so ap goes in at index 1.
        int at = Collections.binarySearch(building.accessPoints, ap);
        if (at >= 0)
            return (AccessPoint) building.accessPoints.get(at);
        building.accessPoints.add(-at - 1, ap);
        return ap;
    }

    /**
     * Returns the building's beacon with the same BLE id, registering t when there is none; the
     * registry (building.beacons) stays sorted.
     */
    public MapTarget findBeacon(MapTarget t) {
        // Same scheme as registerAccessPoint but keyed by BLE id alone, so targets with an equal
        // btleId but different MACs share the first registered one.
        int at = Collections.binarySearch(building.beacons, t, new BleBeaconComparator());
        if (at >= 0)
            return (MapTarget) building.beacons.get(at);
        building.beacons.add(-at - 1, t);
        return t;
    }

    /**
     * Called after each fix and each smoothing tick: tells the map-ready listener once a position
     * exists and again after each floor change.
     */
    void update() {
        // NaN latitude means there is no position yet. The reference check means an unchanged
        // floor reports nothing, so repeated fixes do not call the listener again.
        if (Double.isNaN(getLatitude()) || reportedFloor == floor)
            return;
        reportedFloor = floor;
        // The label joins IndoorMap.floorLabel of the number with the folder name.
        FloorDetector.status = IndoorMap.floorLabel(floor.number) + " " + floor.name;
        if (FloorDetector.floorView != null)
            FloorDetector.floorView.setText(FloorDetector.status);
        if (mapReadyListener != null)
            mapReadyListener.onMapReady();
    }

    /**
     * Technology 0 selects Wi-Fi fingerprints and the Wi-Fi floor guess; the beacon variant uses
     * technology 1, which readPath gives to BTLE nodes.
     */
    LocationFix locateByWifi(List aps, List rssi) { return locate(aps, rssi, 0, wifiFloorGuess); }

    LocationFix locateByBeacons(List beacons, List rssi) { return locate(beacons, rssi, 1, beaconFloorGuess); }

    private static ScoredCluster score(RankingContext point, List seen, List rssi, int technology) {
        // Wi-Fi points score with scoreCluster and beacon points with matchBeacons; throughout
        // locate, lower scores are better matches.
        return technology == 0 ? point.scoreCluster(seen, rssi) : point.matchBeacons(seen, rssi);
    }

    /**
     * Scores the scan against the fingerprints of every floor, takes the floor with the best match
     * (switching to it), and places the fix at the score-weighted centre of its NEAREST best
     * points. The error is the best score plus one; no match gives NaN and Double.MAX_VALUE.
     */
    private LocationFix locate(List seen, List rssi, int technology, FloorResult guess) {
        // Starting at Double.MAX_VALUE means points scoring that value never count as a match, and
        // guess.valid stays false if none does.
        double best = Double.MAX_VALUE;
        guess.valid = false;
        for (int f = 0; f < building.floors.size(); f++) {
            for (List<RankingContext> path : ((Floor) building.floors.get(f)).paths) {
                for (RankingContext point : path) {
                    // A point of the other technology gets s equal to best, which the strict
                    // comparison never takes, so it is skipped without scoring. Ties keep the
                    // earlier floor.
                    double s = point.technology == technology ? score(point, seen, rssi, technology).score : best;
                    if (s < best) {
                        best = s;
                        guess.valid = true;
                        guess.floorIndex = f;
                    }
                }
            }
        }
        // Gives the floor number only when this decision repeats the last one: indexes 2 then 2
        // give floors[2].number, and a following 3 gives NaN.
        floorFilter.value = guess.valid && guess.floorIndex == lastFloorIndex
                ? ((Floor) building.floors.get(guess.floorIndex)).number : Float.NaN;
        lastFloorIndex = guess.valid ? guess.floorIndex : -1;
        if (!guess.valid)
            return new LocationFix(Double.NaN, Double.NaN, Double.MAX_VALUE);
        // A different winning floor becomes current, and refreshData resets the position and
        // locateResult before the fix is built on it.
        if (building.floors.get(guess.floorIndex) != floor) {
            building.currentFloor = (Floor) building.floors.get(guess.floorIndex);
            refreshData();
        }
        // Only the now-current floor is rescored, so the fix lies on the floor just decided.
        List<ScoredCluster> ranked = new ArrayList<ScoredCluster>();
        for (List<RankingContext> path : floor.paths)
            for (RankingContext point : path)
                if (point.technology == technology)
                    ranked.add(score(point, seen, rssi, technology));
        // The order comes from ScoredCluster's own comparison; the first NEAREST are kept, or
        // fewer when the floor has fewer points.
        Collections.sort(ranked);
        RankedCluster result = new RankedCluster();
        result.items = new ArrayList(ranked.subList(0, Math.min(NEAREST, ranked.size())));
        result.score = best;
        double weights = 0;
        for (Object item : result.items) {
            ScoredCluster c = (ScoredCluster) item;
            // Unmatched candidates are left out so they cannot pull the centre.
            if (c.score == Double.MAX_VALUE)
                continue;
            // Weights are the inverse squared score, and the 0.01 keeps a perfect score of 0
            // finite. Scores 0 and 1 give weights 10000 and about 0.98, so latitudes 10 and 20
            // average to about 10.001.
            double w = 1 / ((c.score + 0.01) * (c.score + 0.01));
            result.latitude += w * c.latitude;
            result.longitude += w * c.longitude;
            weights += w;
        }
        result.latitude /= weights;
        result.longitude /= weights;
        locateResult = result;
        // The error is best + 1, so even a perfect match reports 1.
        return new LocationFix(result.latitude, result.longitude, best + 1);
    }

    public void setPackageDir(File dir) { packageDir = dir; }

    public boolean isAvailable() { return !building.floors.isEmpty(); }

    /**
     * Reads the building part of a package: index.xml (name, id), the floors (floorlist.xml with
     * their route graphs), the building access points and the placed beacons.
     */
    public void loadBuilding(File dir) throws IOException, XmlPullParserException {
        // The folder name and id 0 remain only when index.xml has no building element. The last
        // building element wins, and a missing attribute reads as null.
        String name = dir.getName();
        String id = "0";
        File index = new File(dir, "index.xml");
        // A missing index.xml throws FileNotFoundException to the caller.
        for (XmlPullParser p = Floor.open(index); p.next() != XmlPullParser.END_DOCUMENT;) {
            if (p.getEventType() == XmlPullParser.START_TAG && p.getName().equals("building")) {
                name = p.getAttributeValue(null, "name");
                id = p.getAttributeValue(null, "id");
            }
        }
        building = new IndoorMap(id, name);
        if (!building.loadFloors(dir))
            throw new IOException("no floor list in " + dir);
        // Building-level access points are registered first, so the floor lists and fingerprints
        // read later share these objects.
        for (AccessPoint ap : readAps(new File(dir, "buildingaplist.xml")))
            registerAccessPoint(ap);
        File beacons = new File(dir, "beaconlist.xml");
        if (beacons.exists()) {
            for (XmlPullParser p = Floor.open(beacons); p.next() != XmlPullParser.END_DOCUMENT;) {
                if (p.getEventType() != XmlPullParser.START_TAG || !p.getName().equals("node"))
                    continue;
                MapTarget t = building.parseBeacon(p);
                // Type 2 targets go only to bleBeacons and type 1 only to wifiBeacons; any other
                // type goes to both.
                if (t != null && t.type != 2)
                    insert(building.wifiBeacons, t, new WifiBeaconComparator());
                if (t != null && t.type != 1)
                    insert(building.bleBeacons, t, new BleBeaconComparator());
            }
        }
        // floor is reassigned because it still points into the replaced building.
        floor = building.currentFloor;
    }

    private static void insert(List list, MapTarget t, java.util.Comparator c) {
        int at = Collections.binarySearch(list, t, c);
        // Unlike the registries, an equal key is inserted again next to the existing one, so
        // duplicates are kept in sorted position.
        list.add(at < 0 ? -at - 1 : at, t);
    }

    private static List<AccessPoint> readAps(File f) throws IOException, XmlPullParserException {
        List<AccessPoint> aps = new ArrayList<AccessPoint>();
        // A missing list file gives no access points rather than an error.
        if (!f.exists())
            return aps;
        for (XmlPullParser p = Floor.open(f); p.next() != XmlPullParser.END_DOCUMENT;) {
            if (p.getEventType() == XmlPullParser.START_TAG && p.getName().equals("ap")) {
                // id must be a decimal long; maxholdpwd may be fractional and reads as 0 when
                // absent.
                AccessPoint ap = new AccessPoint(Long.parseLong(p.getAttributeValue(null, "id")), p.getAttributeValue(null, "ssid"));
                ap.maxRssi = Floor.num(p, "maxholdpwd");
                aps.add(ap);
            }
        }
        return aps;
    }

    /**
     * The placed beacon with this BLE id, or a new one standing for it, registered in
     * building.beacons as the building's BLE devices.
     */
    private MapTarget beacon(long btleId, String mac) {
        // A placed beacon with this id is preferred, though findBeacon may still return an earlier
        // registered target with the same id. Otherwise a BLE-only type 2 target keeps the MAC
        // from the list.
        for (Object o : building.bleBeacons)
            if (((MapTarget) o).btleId == btleId)
                return findBeacon((MapTarget) o);
        MapTarget t = new MapTarget();
        t.type = 2;
        t.btleId = btleId;
        t.btleMac = mac;
        return findBeacon(t);
    }

    /**
     * Reads each floor's folder: its index.xml (files and map parameters), access point and
     * beacon lists, and fingerprint files, which are matched by the prefix the index names
     * (rss.xml stands for rss0.xml, rss1.xml ...).
     */
    public void loadFingerprints(File dir) throws IOException, XmlPullParserException {
        // Must follow loadBuilding because it walks building.floors; floors whose folder lacks
        // index.xml are skipped.
        for (Object o : building.floors) {
            Floor f = (Floor) o;
            File floorDir = new File(dir, f.name);
            File index = new File(floorDir, "index.xml");
            if (!index.exists())
                continue;
            for (XmlPullParser p = Floor.open(index); p.next() != XmlPullParser.END_DOCUMENT;) {
                if (p.getEventType() != XmlPullParser.START_TAG)
                    continue;
                if (p.getName().equals("parameter"))
                    readParameter(f, p.getAttributeName(0), p.getAttributeValue(0));
                else if (p.getName().equals("read"))
                    readFloorFile(f, new File(floorDir, p.getAttributeValue(null, "filepath")), p.getAttributeValue(null, "type"));
            }
        }
    }

    private static void readParameter(Floor f, String name, String value) {
        // Every value must parse as a double; unknown names are parsed and then ignored.
        double v = Double.parseDouble(value);
        if (name.equals("map_orientation"))
            f.northAngle = v;
        else if (name.equals("map_scale"))
            f.scale = v;
        else if (name.equals("map_level"))
            f.zoomLevel = (byte) v;
        else if (name.equals("map_center_lon"))
            f.centerLongitude = v;
        else if (name.equals("map_center_lat"))
            f.centerLatitude = v;
        else if (name.equals("map_rotation"))
            f.rotation = v;
    }

    private void readFloorFile(Floor f, File file, String type) throws IOException, XmlPullParserException {
        if (type.equals("vectormap")) {
            f.mapFile = file;
        } else if (type.equals("jpgmap")) {
            f.imageFile = file;
        } else if (type.equals("wifiaplist")) {
            for (AccessPoint ap : readAps(file))
                f.accessPoints.add(registerAccessPoint(ap));
        } else if (type.equals("btaplist")) {
            for (AccessPoint ap : readAps(file)) {
                // Beacon lists reuse the access point format: id is the BLE id and ssid the MAC.
                // The list's maxholdpwd overwrites the shared target's maxRssi.
                MapTarget t = beacon(ap.id, ap.ssid);
                t.maxRssi = ap.maxRssi;
                f.beacons.add(t);
            }
        } else if (type.endsWith("fingerprintlist")) {
            String prefix = file.getName().replace(".xml", "");
            File[] files = file.getParentFile().listFiles();
            // Name order decides path order, and it is textual, so rss10.xml comes before
            // rss2.xml.
            java.util.Arrays.sort(files);
            for (File rss : files)
                if (rss.getName().startsWith(prefix) && rss.getName().endsWith(".xml"))
                    f.paths.add(readPath(f, rss));
        }
    }

    private List<RankingContext> readPath(Floor f, File file) throws IOException, XmlPullParserException {
        List<RankingContext> path = new ArrayList<RankingContext>();
        RankingContext point = null;
        for (XmlPullParser p = Floor.open(file); p.next() != XmlPullParser.END_DOCUMENT;) {
            if (p.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (p.getName().equals("RSSFingerPrintList")) {
                // Each file overwrites the floor's location, so the last file read sets it.
                f.location = p.getAttributeValue(null, "location");
            } else if (p.getName().equals("node")) {
                // The constructor takes longitude first.
                point = new RankingContext(Floor.num(p, "lon"), Floor.num(p, "lat"));
                // Any type other than BTLE, including none, is treated as Wi-Fi.
                point.technology = "BTLE".equals(p.getAttributeValue(null, "type")) ? 1 : 0;
                point.magC = Floor.num(p, "MAGC");
                point.magD = Floor.num(p, "MAGD");
                point.magB = "true".equals(p.getAttributeValue(null, "MAGB"));
                path.add(point);
            } else if (p.getName().equals("ap") && point != null) {
                long id = Long.parseLong(p.getAttributeValue(null, "id"));
                String ssid = p.getAttributeValue(null, "ssid");
                Double level = Double.valueOf(Floor.num(p, "avgPow"));
                // The id and level lists grow in step, so index i of one matches index i of the
                // other, which saveFloorData relies on.
                if (point.technology == 0) {
                    point.accessPoints.add(registerAccessPoint(new AccessPoint(id, ssid)));
                    point.levels.add(level);
                } else {
                    point.beacons.add(beacon(id, ssid));
                    point.beaconRssi.add(level);
                }
            }
        }
        return path;
    }

    private static XmlSerializer open(FileOutputStream out, String root, String location) throws IOException {
        XmlSerializer s = Xml.newSerializer();
        s.setOutput(out, "UTF-8");
        // A standalone declaration, then an explicit CRLF; all line breaks and tabs in these files
        // come from such text calls.
        s.startDocument("UTF-8", true);
        s.text("\r\n");
        s.startTag("", root);
        if (location != null)
            s.attribute("", "location", location);
        return s;
    }

    /** Writes one element with attributes given as name, value pairs. */
    private static void element(XmlSerializer s, String tag, String... attrs) throws IOException {
        s.text("\r\n\t");
        s.startTag("", tag);
        // attrs must alternate names and values; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < attrs.length; i += 2)
            s.attribute("", attrs[i], attrs[i + 1]);
        s.endTag("", tag);
    }

    private static void close(XmlSerializer s, FileOutputStream out, String root) throws IOException {
        s.text("\r\n");
        s.endTag("", root);
        s.endDocument();
        // Closing the stream here ends each file; every file gets a fresh serializer from open.
        out.close();
    }

    /**
     * Writes the current floor's folder in the package: index.xml with the map parameters,
     * aplist.xml, btaplist.xml, and one rss<i>.xml (Wi-Fi) or btrss<i>.xml (BLE) per path.
     * Returns false when it could not.
     */
    public boolean saveFloorData() {
        try {
            File dir = new File(packageDir, floor.name);
            dir.mkdirs();
            // Old numbered fingerprint files are deleted first because loadFingerprints reads
            // every file with the prefix: rss3.xml and btrss12.xml match, while rss.xml and
            // index.xml do not.
            for (File old : dir.listFiles())
                if (old.getName().matches("(bt)?rss\\d+\\.xml"))
                    old.delete();
            FileOutputStream out = new FileOutputStream(new File(dir, "index.xml"));
            // The index is written in the layout loadFingerprints expects: read elements naming
            // files by type, then one-attribute parameter elements.
            XmlSerializer s = open(out, "sailsfloor", null);
            s.startTag("", "floor");
            s.attribute("", "name", floor.name);
            s.attribute("", "desc", floor.description == null ? "" : floor.description);
            s.attribute("", "number", Integer.toString(floor.number));
            s.attribute("", "id", floor.id);
            if (floor.mapFile != null)
                element(s, "read", "filepath", floor.mapFile.getName(), "type", "vectormap");
            if (floor.imageFile != null)
                element(s, "read", "filepath", floor.imageFile.getName(), "type", "jpgmap");
            // These entries are written even when the lists are empty; rss.xml and btrss.xml only
            // name the prefixes, and the numbered files hold the paths.
            element(s, "read", "filepath", "aplist.xml", "type", "wifiaplist");
            element(s, "read", "filepath", "btaplist.xml", "type", "btaplist");
            element(s, "read", "filepath", "rss.xml", "type", "fingerprintlist");
            element(s, "read", "filepath", "btrss.xml", "type", "btfingerprintlist");
            element(s, "parameter", "map_orientation", Double.toString(floor.northAngle));
            element(s, "parameter", "map_scale", Double.toString(floor.scale));
            element(s, "parameter", "map_level", Integer.toString(floor.zoomLevel));
            element(s, "parameter", "map_center_lon", Double.toString(floor.centerLongitude));
            element(s, "parameter", "map_center_lat", Double.toString(floor.centerLatitude));
            element(s, "parameter", "map_rotation", Double.toString(floor.rotation));
            s.endTag("", "floor");
            close(s, out, "sailsfloor");

            out = new FileOutputStream(new File(dir, "aplist.xml"));
            s = open(out, "WiFiAPList", floor.location);
            for (AccessPoint ap : floor.accessPoints)
                element(s, "ap", "id", Long.toString(ap.id), "ssid", ap.ssid, "maxholdpwd", Long.toString(Math.round(ap.maxRssi)));
            close(s, out, "WiFiAPList");
            out = new FileOutputStream(new File(dir, "btaplist.xml"));
            s = open(out, "BTAPList", floor.location);
            for (MapTarget t : floor.beacons)
                element(s, "ap", "id", Long.toString(t.btleId), "ssid", t.btleMac, "maxholdpwd", Double.toString(t.maxRssi));
            close(s, out, "BTAPList");

            // Each technology has its own counter: paths of Wi-Fi, BLE, Wi-Fi become rss0.xml,
            // btrss0.xml and rss1.xml.
            int[] counts = new int[2];
            for (List<RankingContext> path : floor.paths) {
                // The first point sets the technology of the whole path, so a path must not be
                // empty, and all its nodes are written with that type.
                int tech = path.get(0).technology;
                out = new FileOutputStream(new File(dir, (tech == 0 ? "rss" : "btrss") + counts[tech]++ + ".xml"));
                s = open(out, "RSSFingerPrintList", floor.location);
                s.text("\r\n\t");
                s.startTag("", "way");
                // readPath ignores way and its points count; it reads the nodes that follow.
                s.attribute("", "points", Integer.toString(path.size()));
                for (RankingContext point : path) {
                    s.text("\r\n\t");
                    s.startTag("", "node");
                    s.attribute("", "type", tech == 0 ? "WIFI" : "BTLE");
                    s.attribute("", "lon", Double.toString(point.longitude));
                    s.attribute("", "lat", Double.toString(point.latitude));
                    s.attribute("", "MAGC", Double.toString(point.magC));
                    s.attribute("", "MAGD", Double.toString(point.magD));
                    s.attribute("", "MAGB", Boolean.toString(point.magB));
                    // The loop bound and the entries use the list of the path's technology, so the
                    // parallel level list must be at least as long.
                    for (int i = 0; i < (tech == 0 ? point.accessPoints.size() : point.beacons.size()); i++) {
                        if (tech == 0)
                            element(s, "ap", "id", Long.toString(point.accessPoints.get(i).id), "ssid", point.accessPoints.get(i).ssid,
                                    "avgPow", point.levels.get(i).toString());
                        else
                            element(s, "ap", "id", Long.toString(point.beacons.get(i).btleId), "ssid", point.beacons.get(i).btleMac,
                                    "avgPow", point.beaconRssi.get(i).toString());
                    }
                    s.endTag("", "node");
                }
                s.endTag("", "way");
                close(s, out, "RSSFingerPrintList");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
