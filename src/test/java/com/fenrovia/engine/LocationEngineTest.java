/*
 * Runs LocationEngine end to end. A two-floor building package is written to a temporary folder
 * and loaded through GeoUtils. Wi-Fi scans are then fed in through Robolectric's WifiManager
 * shadow and a scan-results broadcast, and the chosen floor and position are checked. A second
 * test saves every floor and reloads the package, comparing text dumps of both. SailsMapViewTest
 * reuses writePackage and loadedEngine through an instance whose tmp it sets itself.
 */
package com.fenrovia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One AP element; the floor AP lists swap its level attribute name by string replace.
     */
    static String ap(int id, double level) {
        return "<ap id=\"" + id + "\" ssid=\"net\" avgPow=\"" + level + "\"/>";
    }

    static String node(double lat, double lon, String aps) {
        return "<node type=\"WIFI\" lon=\"" + lon + "\" lat=\"" + lat + "\" MAGC=\"0\" MAGD=\"0\" MAGB=\"false\">" + aps + "</node>";
    }

    /** F1 hears access points 1 and 2, F2 hears 3 and 4; two fingerprints each. */
    File writePackage() throws Exception {
        // Starts from EngineModelTest's floors, paths and regions, and adds the index files, AP
        // lists and fingerprints.
        File dir = EngineModelTest.writeBuilding(tmp.newFolder("Mall"));
        EngineModelTest.write(new File(dir, "index.xml"), "<sailsbuilding><building name=\"Mall\" id=\"9\">"
                + "<read filepath=\"floorlist.xml\" type=\"floorlist\"/></building></sailsbuilding>");
        EngineModelTest.write(new File(dir, "buildingaplist.xml"), "<WiFiBuildingAPList>" + ap(1, 0) + ap(2, 0) + "</WiFiBuildingAPList>");
        // Each row gives a folder, its two AP ids, and the lat=lon of its two fingerprints. The
        // first fingerprint hears the first AP strong (-40) and the second weak (-80); the second
        // fingerprint is the reverse.
        String[][] floors = { { "F1", "1", "2", "0.0001", "0.0003" }, { "F2", "3", "4", "0.0002", "0.0004" } };
        for (String[] f : floors) {
            int a = Integer.parseInt(f[1]);
            int b = Integer.parseInt(f[2]);
            double p = Double.parseDouble(f[3]);
            double q = Double.parseDouble(f[4]);
            EngineModelTest.write(new File(dir, f[0] + "/index.xml"), "<sailsfloor><floor name=\"" + f[0] + "\">"
                    + "<read filepath=\"aplist.xml\" type=\"wifiaplist\"/><read filepath=\"rss.xml\" type=\"fingerprintlist\"/>"
                    + "<parameter map_scale=\"2.0\"/><parameter map_orientation=\"15.0\"/></floor></sailsfloor>");
            EngineModelTest.write(new File(dir, f[0] + "/aplist.xml"), "<WiFiAPList location=\"Mall\">" + ap(a, -40).replace("avgPow", "maxholdpwd")
                    + ap(b, -40).replace("avgPow", "maxholdpwd") + "</WiFiAPList>");
            EngineModelTest.write(new File(dir, f[0] + "/rss0.xml"), "<RSSFingerPrintList location=\"Mall\"><way points=\"2\">"
                    + node(p, p, ap(a, -40) + ap(b, -80)) + node(q, q, ap(a, -80) + ap(b, -40)) + "</way></RSSFingerPrintList>");
        }
        return dir;
    }

    public static ScanResult scan(int id, int level) {
        ScanResult r = new ScanResult();
        // The id becomes the last BSSID byte in hex, so id 1 gives 00:00:00:00:00:01, the address
        // whose 48-bit value is 1.
        r.BSSID = String.format("00:00:00:00:00:%02x", id);
        r.SSID = "net";
        r.level = level;
        return r;
    }

    LocationEngine loadedEngine(File dir) throws Exception {
        LocationEngine engine = new LocationEngine(RuntimeEnvironment.getApplication());
        engine.geoUtils.loadBuilding(dir);
        engine.geoUtils.loadFingerprints(dir);
        return engine;
    }

    /**
     * Sets the shadow's scan results and broadcasts that they are ready. It then idles the main
     * looper so the engine's receiver has run before the caller asserts.
     */
    void hear(LocationEngine engine, ScanResult... results) {
        Context context = RuntimeEnvironment.getApplication();
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (ScanResult r : results)
            list.add(r);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageLoadsAndScansLocateOnTheRightFloor() throws Exception {
        LocationEngine engine = loadedEngine(writePackage());
        GeoUtils geo = engine.geoUtils;
        assertEquals("Mall", geo.building.label);
        assertEquals(2, geo.building.floors.size());
        Floor f1 = (Floor) geo.building.floors.get(0);
        assertEquals(2.0, f1.scale, 0);
        assertEquals(2, f1.paths.get(0).size());
        // Ids 1 to 4 appear across the building list and the floor lists.
        assertEquals(4, geo.building.accessPoints.size());

        engine.startLocatingEngine();
        // -79/-42 is closest to F1's 0.0003 fingerprint (-80/-40), so the fix lands there within
        // 0.00002.
        hear(engine, scan(1, -79), scan(2, -42));
        assertTrue(engine.isLocationReady());
        assertEquals("F1", engine.getCurrentFloor());
        assertEquals(0.0003, geo.getLatitude(), 0.00002);
        assertEquals(0.0003, geo.getLongitude(), 0.00002);
        // two access points heard at the same level both count: the fix lies between the fingerprints
        hear(engine, scan(1, -60), scan(2, -60));
        // -60/-60 is 20 off on one AP from each fingerprint, so the fix falls halfway, at 0.0002.
        assertEquals(0.0002, geo.lastFix.latitude, 0.00002);

        // APs 3 and 4 are heard only on F2, and -41/-78 matches its 0.0002 fingerprint (-40/-80).
        hear(engine, scan(3, -41), scan(4, -78));
        assertEquals("F2", engine.getCurrentFloor());
        assertEquals(1, geo.getWifiFloorGuess().floorIndex);
        assertEquals(0.0002, geo.getLatitude(), 0.00002);
        engine.stopLocatingEngine();
    }

    /**
     * Joins each floor's fields with every fingerprint's position, levels and first AP id, so
     * equal dumps mean save and reload kept all of them.
     */
    static String dump(GeoUtils geo) {
        StringBuilder s = new StringBuilder();
        for (Object o : geo.building.floors) {
            Floor f = (Floor) o;
            s.append(f.name).append(f.number).append(f.scale).append(f.northAngle).append(f.accessPoints.size());
            for (List<RankingContext> path : f.paths)
                for (RankingContext p : path)
                    s.append(p.latitude).append(p.longitude).append(p.levels).append(p.accessPoints.get(0).id);
        }
        return s.toString();
    }

    @Test
    public void savedPackageLoadsTheSame() throws Exception {
        File dir = writePackage();
        GeoUtils geo = loadedEngine(dir).geoUtils;
        // Points saving at the same directory that was read, so the reload below reads the saved
        // files.
        geo.setPackageDir(dir);
        ((Floor) geo.building.floors.get(1)).northAngle = 90;
        for (Object f : geo.building.floors) {
            // saveFloorData works on the current floor, so each floor is made current and
            // refreshed before saving.
            geo.building.currentFloor = (Floor) f;
            geo.refreshData();
            assertTrue(geo.saveFloorData());
        }
        GeoUtils again = loadedEngine(dir).geoUtils;
        assertEquals(dump(geo), dump(again));
        assertEquals(90, ((Floor) again.building.floors.get(1)).northAngle, 0);
    }
}
