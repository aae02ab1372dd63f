/*
 * Tests the engine's model classes on their own. Candidate fingerprints are scored and sorted, a
 * small two-floor building is loaded from XML files and routed on, iBeacon ids are split and
 * decoded, and BeaconReading smooths RSSI. write and writeBuilding are also used by
 * LocationEngineTest, which grows the same building into a full package. BeaconReading's factors
 * are static, so the last test puts them back when it ends.
 */
package com.fenrovia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every fingerprint from point hears these two, so its levels line up with ids 1 and 2 in that
     * order.
     */
    static final AccessPoint AP1 = new AccessPoint(1, "a");
    static final AccessPoint AP2 = new AccessPoint(2, "b");

    /**
     * Builds a fingerprint at the given position that hears AP1 at l1 and AP2 at l2.
     */
    static RankingContext point(double lon, double lat, double l1, double l2) {
        RankingContext p = new RankingContext(lon, lat);
        p.accessPoints.addAll(Arrays.asList(AP1, AP2));
        p.levels.addAll(Arrays.asList(l1, l2));
        return p;
    }

    @Test
    public void nearestFingerprintRanksFirst() {
        RankingContext near = point(0.0002, 0.0002, -50, -70);
        List<ScoredCluster> scored = new ArrayList<ScoredCluster>();
        List<Double> seen = Arrays.asList(-52.0, -69.0);
        // The walk assertions below fit a root mean square of the level differences. Against
        // -52/-69, near scores sqrt((4+1)/2) ≈ 1.58, the first sqrt((144+121)/2) ≈ 11.5 and the
        // third sqrt((324+576)/2) ≈ 21.2.
        for (RankingContext p : Arrays.asList(point(0.0001, 0.0001, -40, -80), near, point(0.0003, 0.0003, -70, -45)))
            scored.add(p.scoreCluster(Arrays.asList(AP1, AP2), seen));
        // A fingerprint with no access points scores Double.MAX_VALUE and so sorts last.
        scored.add(new RankingContext(0, 0).scoreCluster(Arrays.asList(AP1, AP2), seen));
        Collections.sort(scored);
        assertSame(near, scored.get(0).owner);
        assertEquals(Double.MAX_VALUE, scored.get(3).score, 0);

        // a path walked to and fro repeats its scores; equal scores sort without breaking the order's contract
        List<ScoredCluster> walk = new ArrayList<ScoredCluster>();
        List<RankedCluster> ranked = new ArrayList<RankedCluster>();
        // Levels cycle through -62, -72 and -82, giving 11 ties each at sqrt(50), sqrt(200) and
        // sqrt(450). 33 entries is more than the 32 below which Collections.sort does only a
        // binary insertion sort, so its merge steps, which detect an inconsistent compareTo, do
        // run.
        for (int i = 0; i < 33; i++) {
            walk.add(point(0, 0, -62 - 10 * (i % 3), -69).scoreCluster(Arrays.asList(AP1, AP2), seen));
            ranked.add(new RankedCluster());
            // RankedCluster gets the same scores, so both comparable types are sorted against the
            // same ties.
            ranked.get(i).score = walk.get(i).score;
        }
        Collections.sort(walk);
        Collections.sort(ranked);
        assertEquals(Math.sqrt(50), walk.get(0).score, 1e-9);
        assertEquals(Math.sqrt(450), ranked.get(32).score, 1e-9);
    }

    static void write(File f, String text) throws IOException {
        // Paths such as "F1/region.xml" need their subfolder created before the writer opens.
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * Floor F1 has nodes 0-1-2-3 in a line plus a long detour 0-4-3; node 5 stands alone. Floor
     * F2 is reached by the stair at node 3.
     */
    static File writeBuilding(File dir) throws IOException {
        // F2 is listed before F1, and one floor has no id. The test expects only two floors,
        // ordered by number, with F1 first.
        write(new File(dir, "floorlist.xml"), "<FloorList location=\"x\"><floor name=\"F2\" desc=\"Up\" number=\"2\" id=\"22\"/>"
                + "<floor name=\"F1\" desc=\"Ground\" number=\"1\" id=\"11\"/><floor name=\"nameless\" number=\"3\"/></FloorList>");
        write(new File(dir, "F1/region.xml"), "<regions><region id=\"1\" name=\"Shop\" lat=\"0.0003\" lon=\"0\" nodes=\"3\"/>"
                + "<region id=\"2\" name=\"Island\" nodes=\"5\"/>"
                + "<region id=\"3\" name=\"Stair\" type=\"transfer\" transfer=\"stair\" group=\"1\" links=\"4\" nodes=\"3\"/></regions>");
        write(new File(dir, "F1/path.xml"), "<path><node index=\"0\" lat=\"0\" lon=\"0\"/><node index=\"1\" lat=\"0.0001\" lon=\"0\"/>"
                + "<node index=\"2\" lat=\"0.0002\" lon=\"0\"/><node index=\"3\" lat=\"0.0003\" lon=\"0\" region=\"3\"/>"
                + "<node index=\"4\" lat=\"0.00015\" lon=\"0.001\"/><node index=\"5\" lat=\"0.001\" lon=\"0.001\"/>"
                + "<edge a=\"0\" b=\"1\"/><edge a=\"1\" b=\"2\"/><edge a=\"2\" b=\"3\"/><edge a=\"0\" b=\"4\"/><edge a=\"4\" b=\"3\"/></path>");
        write(new File(dir, "F2/region.xml"), "<regions><region id=\"4\" name=\"Stair\" type=\"transfer\" transfer=\"stair\" group=\"1\" links=\"3\" nodes=\"0\"/>"
                + "<region id=\"5\" name=\"Cafe\" nodes=\"1\"/></regions>");
        write(new File(dir, "F2/path.xml"), "<path><node index=\"0\" lat=\"0.0003\" lon=\"0\" region=\"4\"/>"
                + "<node index=\"1\" lat=\"0.0003\" lon=\"0.0002\"/><edge a=\"0\" b=\"1\"/></path>");
        return dir;
    }

    /**
     * Returns the first region on the floor with that name, or null.
     */
    static Region place(Floor floor, String name) {
        for (Region c : floor.regions)
            if (c.name.equals(name))
                return c;
        return null;
    }

    @Test
    public void indoorMapReadsBuildingIndexAndRoutesTheShortestWay() throws Exception {
        IndoorMap map = new IndoorMap("7", "Test");
        assertEquals(true, map.loadFloors(writeBuilding(tmp.newFolder())));
        assertEquals(2, map.floors.size());
        assertEquals(Arrays.asList("+ FLOOR", "F01   F1", "F02   F2"), map.floorLabels);
        Floor f1 = (Floor) map.floors.get(0);
        assertEquals("Ground", f1.description);

        // The route is the start point plus nodes 0-1-2-3, so 5 points, with index 2 at node 1.
        // The detour through node 4 runs 0.001 east and back, which is far longer.
        List path = map.computePath(0, 0, f1, place(f1, "Shop"), false);
        assertNotNull(path);
        assertEquals(5, path.size());
        assertEquals(0.0001, ((GeoPoint) path.get(2)).latitude, 1e-9);
        assertEquals(0.0, ((GeoPoint) path.get(2)).longitude, 1e-9);

        Floor f2 = (Floor) map.floors.get(1);
        // Cafe is reached through the stair region at F1's node 3, linked to F2's stair region 4,
        // so the last point is on floor 2.
        List up = map.computePath(0, 0, f1, place(f2, "Cafe"), false);
        assertEquals(2, ((GeoPoint) up.get(up.size() - 1)).floor);
        // Island's node 5 has no edges, so no route exists and null comes back.
        assertNull(map.computePath(0, 0, f1, place(f1, "Island"), false));

        // beside F2's east-west corridor the path starts at the foot of the perpendicular
        List stair = map.computePath(0.00031, 0.00015, f2, place(f2, "Stair"), false);
        // The start is 0.00001 north of the corridor (lat 0.0003, lon 0 to 0.0002), so the foot
        // lands at lat 0.0003, lon 0.00015, between nodes 0 and 1.
        assertEquals(0.0003, ((GeoPoint) stair.get(1)).latitude, 1e-9);
        assertEquals(0.00015, ((GeoPoint) stair.get(1)).longitude, 1e-9);
    }

    @Test
    public void iBeaconAdvertisementDecodes() {
        // 02011A1AFF4C000215 | uuid | major 0x0102 | minor 0x0A4B | power 0xC5
        String adv = "02011A1AFF4C000215E2C56DB5DFFB48D2B060D0F5A71096E001020A4BC5";
        // The last byte is parsed as unsigned and 256 is taken off, which gives the signed power;
        // bytes of 0x80 and above turn negative.
        IBeaconId id = new IBeaconId(adv.substring(0, 18), adv.substring(18, 50), adv.substring(50, 54),
                adv.substring(54, 58), Integer.parseInt(adv.substring(58, 60), 16) - 256);
        // the minor's high byte is the minor, its low byte the battery
        DecodedBeaconId decoded = new DecodedBeaconId(id);
        assertEquals(10, Integer.parseInt(decoded.minor, 16));
        assertEquals(75, decoded.battery);
    }

    @Test
    public void rssiFilterSmoothsByItsFactor() {
        // At factor 0.5 the first reading is taken as it is (-60), and the second blends to
        // 0.5·-60 + 0.5·-80 = -70. Factor 0 below lets a new reading replace the value outright,
        // so the factor weights the previous value.
        BeaconReading.setFilterFactor(0.5);
        BeaconReading reading = new BeaconReading(new MapTarget());
        reading.addRssi(-60);
        reading.addRssi(-80);
        assertEquals(-70, reading.getRssi(), 1e-9);
        BeaconReading.setKFactor(2);
        reading.update();
        // With K 2 the expected strength is -70 - 2·10 = -90.
        assertEquals(-70 - 2 * 10, reading.getSignalStrength(), 1e-9);
        BeaconReading.setFilterFactor(0);
        reading.addRssi(-90);
        assertEquals(-90, reading.getRssi(), 1e-9);
        // The factors are static, so they are reset here; otherwise K 2 and factor 0 would carry
        // into later tests in the same run.
        BeaconReading.setKFactor(1);
        BeaconReading.setFilterFactor(0.98);
    }
}
