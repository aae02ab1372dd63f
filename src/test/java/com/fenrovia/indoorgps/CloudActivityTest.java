/*
 * Runs CloudActivity under Robolectric against a CloudServer started on a free local port, with a
 * temporary data folder holding two building packages and one account. A system property points
 * the client at that server. The tests drive the screen through its own UI: signing in, picking
 * and downloading a building, and using menus, markers and dialogs. They feed it Wi-Fi scan
 * results through the shadow WifiManager and BLE advertisements straight into the scan callbacks.
 * The client talks to the server on plain worker threads, so waitFor mixes running main-looper
 * tasks with short real-time sleeps. After each test, those threads are joined and the looper is
 * drained before the server stops, so nothing leaks into the next test.
 */
package com.fenrovia.indoorgps;

import static com.fenrovia.engine.LocationEngineTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.fenrovia.apfilter.APFilterActivity;
import com.fenrovia.cookie.CloudMapClient;
import com.fenrovia.cookie.ResultCallback;
import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.BeaconReading;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.MapTarget;
import com.fenrovia.engine.RankingContext;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.sailscloud.SignInActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** CloudActivity as the app starts it, against the cloud server stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards; it holds the server data
     * and files the tests write, such as the exported CSV.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This is the root of the server's data, set in startServer. Tests delete or add files under
     * it to observe what an upload or a pull did on the server side.
     */
    File data;
    CloudServer server;

    /**
     * Parent folders are created first, so nested floor files can be written before their folders
     * exist.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The attr argument names the attribute that carries the level: maxholdpwd in access point
     * lists and avgPow in fingerprints. For example, ap(3, -40, "maxholdpwd") yields an element
     * with id 3 and maxholdpwd -40.
     */
    static String ap(long id, int level, String attr) {
        return "<ap id=\"" + id + "\" ssid=\"net\" " + attr + "=\"" + level + "\"/>";
    }

    /**
     * The same value is written as both lon and lat, so every fingerprint lies on the line where
     * latitude equals longitude. The magnetic fields are zero, and the WIFI type is swapped to
     * BTLE by the caller for BLE fingerprints.
     */
    static String node(double lat, String aps) {
        return "<node type=\"WIFI\" lon=\"" + lat + "\" lat=\"" + lat + "\" MAGC=\"0\" MAGD=\"0\" MAGB=\"false\">" + aps + "</node>";
    }

    /**
     * A building package on the server: F1 hears access points 1 and 2, F2 hears 3 and 4 and, on a BLE path,
     * the devices 11:22:33:44:55:0C and 0D, none of them placed as a beacon.
     */
    void writeBuilding(String id, String name, boolean pub) throws Exception {
        File dir = new File(data, "buildings/" + id);
        // The pub flag differs between the two buildings: the demo building is public and City
        // Hall is not.
        write(new File(dir, "building.properties"), "name=" + name + "\npub=" + pub + "\n");
        write(new File(dir, "index.xml"), "<sailsbuilding><building name=\"" + name + "\" id=\"" + id + "\">"
                + "<read filepath=\"floorlist.xml\" type=\"floorlist\"/></building></sailsbuilding>");
        write(new File(dir, "floorlist.xml"), "<FloorList location=\"x\"><floor name=\"F1\" desc=\"Ground\" number=\"1\" id=\"f1\"/>"
                + "<floor name=\"F2\" desc=\"Up\" number=\"2\" id=\"f2\"/></FloorList>");
        for (int f = 1; f <= 2; f++) {
            // This gives access point ids 1 and 2 on F1, and 3 and 4 on F2.
            int a = 2 * f - 1;
            write(new File(dir, "F" + f + "/floor.properties"), "name=F" + f + "\nlayer=" + f + "\n");
            write(new File(dir, "F" + f + "/index.xml"), "<sailsfloor><floor name=\"F" + f + "\">"
                    + "<read filepath=\"map.xml\" type=\"vectormap\"/><read filepath=\"aplist.xml\" type=\"wifiaplist\"/>"
                    + "<read filepath=\"rss.xml\" type=\"fingerprintlist\"/><read filepath=\"plan.jpg\" type=\"jpgmap\"/>"
                    + "<read filepath=\"btaplist.xml\" type=\"btaplist\"/><read filepath=\"btrss.xml\" type=\"btfingerprintlist\"/>"
                    + "<parameter map_scale=\"2.0\"/></floor></sailsfloor>");
            write(new File(dir, "F" + f + "/map.xml"), "<map/>");
            // The plan is a plain 40 × 20 JPEG; only its presence and decodability matter to the
            // tests.
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "F" + f + "/plan.jpg"));
            write(new File(dir, "F" + f + "/aplist.xml"), "<WiFiAPList location=\"x\">" + ap(a, -40, "maxholdpwd")
                    + ap(a + 1, -40, "maxholdpwd") + "</WiFiAPList>");
            // Each floor gets two fingerprints at latitude 0.0001·f and 0.0003·f. On F2 these are
            // 0.0002 and 0.0006. At the first, id a is strong (-40) and a+1 weak (-80); at the
            // second they are reversed. A scan of 3 at -41 and 4 at -79 therefore matches F2's
            // first point, at 0.0002.
            write(new File(dir, "F" + f + "/rss0.xml"), "<RSSFingerPrintList location=\"x\"><way points=\"2\">"
                    + node(0.0001 * f, ap(a, -40, "avgPow") + ap(a + 1, -80, "avgPow"))
                    + node(0.0003 * f, ap(a, -80, "avgPow") + ap(a + 1, -40, "avgPow")) + "</way></RSSFingerPrintList>");
        }
        // The second device id is the first plus one, so the pair is two adjacent MAC values.
        long c = AccessPoint.macToLong("11:22:33:44:55:0C"), d = c + 1;
        write(new File(dir, "F2/btaplist.xml"), "<BTAPList location=\"x\">" + ap(c, -40, "maxholdpwd") + ap(d, -40, "maxholdpwd")
                + "</BTAPList>");
        // The BLE fingerprints use fixed latitudes, 0.0002 and 0.0006, rather than scaling by
        // floor. At equal levels the two devices therefore meet at 0.0004.
        write(new File(dir, "F2/btrss0.xml"), "<RSSFingerPrintList location=\"x\"><way points=\"2\">"
                + (node(0.0002, ap(c, -40, "avgPow") + ap(d, -80, "avgPow"))
                + node(0.0006, ap(c, -80, "avgPow") + ap(d, -40, "avgPow"))).replace("WIFI", "BTLE") + "</way></RSSFingerPrintList>");
        new File(data, "mapzips").mkdirs();
        // The package zip holds the listed files under their paths relative to the building
        // folder; building.properties is kept out of it.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, "mapzips/" + id + ".zip")));
        for (String file : new String[] { "index.xml", "floorlist.xml", "F1/index.xml", "F1/map.xml", "F1/aplist.xml",
                "F1/rss0.xml", "F1/plan.jpg", "F2/plan.jpg", "F2/index.xml", "F2/map.xml", "F2/aplist.xml", "F2/rss0.xml",
                "F2/btaplist.xml", "F2/btrss0.xml" }) {
            out.putNextEntry(new ZipEntry(file));
            out.write(Files.readAllBytes(new File(dir, file).toPath()));
        }
        // Closing writes the zip's central directory; without it, the archive cannot be opened by
        // the client or by ZipFile later.
        out.close();
    }

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("cloud");
        // This is the only account; signedIn and the signed-in restart test log in with these
        // credentials.
        write(new File(data, "accounts.properties"), "ann@example.com=secret\n");
        writeBuilding("hall", "City Hall", false);
        // The demo building needs this exact id, because the demo mode test looks for the
        // downloaded package in a folder named by it.
        writeBuilding("53440ef8f9034b320600071a", "Demo Mall", true);
        // Port 0 lets the system pick a free port, which server.port() then reports.
        server = CloudServer.start(0, data);
        // The client takes its base URL from this property; the floor-list test points it at a
        // second server midway through.
        System.setProperty("indoorgps.cloud.url", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() throws Exception {
        // the client's worker threads finish against the server, so nothing they post reaches the next test
        joinWorkers();
        // Idling after the join runs whatever the finished threads posted to the main looper, so
        // their results are handled before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        System.clearProperty("indoorgps.cloud.url");
    }

    /**
     * Unnamed Java threads are called Thread-N, which picks out the worker threads while skipping
     * named system and test-runner threads. Each is given up to 60 s to finish, and any thread
     * still alive after that fails the test.
     */
    static void joinWorkers() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-")) t.join(60000);
            assertFalse(t.getName() + " still runs", t.getName().startsWith("Thread-") && t.isAlive());
        }
    }

    /**
     * Runs the main looper's due tasks one at a time until done holds (the scan receivers restart their scans, so
     * it may never run dry). While nothing is due, or the Wi-Fi receiver drops results in its real-time pause between
     * places (ScanDelayThread), it waits in real time for the worker threads. Bounded: 60 s of waiting, 50000 tasks.
     */
    static void waitFor(CloudActivity activity, Check done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int tasks = 0, waits = 0; !done.holds(); ) {
            // 6000 waits of 10 ms each add up to the 60 s limit; the task cap stops a looper that
            // keeps reposting from spinning forever.
            assertTrue("waited too long", tasks < 50000 && waits < 6000);
            // The && binds tighter than ||, so a null receiver (no Wi-Fi scanning yet) falls
            // through to running a task when the looper is not idle.
            if (looper.isIdle() || activity.wifiScanReceiver != null && activity.wifiScanReceiver.paused) {
                Thread.sleep(10);
                waits++;
            } else {
                // One task at a time, instead of idle(), lets the condition be rechecked after
                // each task even while receivers keep queueing new ones.
                looper.runOneTask();
                tasks++;
            }
        }
    }

    /**
     * This is the condition polled by waitFor. Anonymous implementations read the activity's
     * fields, so they see updates made by tasks in between.
     */
    interface Check {
        boolean holds();
    }

    /** Starts the cloud screen signed out, signs in on the server and returns with the account. */
    CloudActivity signedIn() throws Exception {
        // setup() runs create, start and resume; with no saved sign-in, the screen asks
        // SignInActivity for a result, which is checked next.
        ActivityController<CloudActivity> controller = Robolectric.buildActivity(CloudActivity.class).setup();
        CloudActivity activity = controller.get();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        String cookie = null;
        // The cookie comes from a real login against the server, so the result handed back carries
        // a session the server accepts. If no cookie pair is returned, it stays null.
        for (NameValuePair pair : (List<NameValuePair>) CloudMapClient.login("ann@example.com", "secret"))
            if (pair.getName().equals("cookie"))
                cookie = pair.getValue();
        Intent result = new Intent().putExtra("username", "ann@example.com").putExtra("password", "secret")
                .putExtra("cookie", cookie);
        // This delivers the result to onActivityResult as if the sign-in screen had finished with
        // OK, which is what leads the screen to the building list.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        return activity;
    }

    CloudActivity downloaded() throws Exception {
        return downloaded(false);
    }

    /** Signs in, picks City Hall from the building list and waits for its package to load. */
    CloudActivity downloaded(boolean pull) throws Exception {
        final CloudActivity activity = signedIn();
        final ListView list = activity.cloudListDialog.buildingListView;
        // Both buildings are listed for the account, the non-public City Hall and the public demo,
        // so the list reaches two entries once the server answers.
        waitFor(activity, new Check() {
            public boolean holds() { return list.getAdapter() != null && list.getAdapter().getCount() == 2; }
        });
        if (pull) {
            // a building added on the server shows after a pull on the list
            write(new File(data, "buildings/annex/building.properties"), "name=Annex\n");
            View layout = activity.cloudListDialog.refreshLayout;
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
                layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 5 : 400, 0));
            waitFor(activity, new Check() {
                public boolean holds() { return list.getAdapter().getCount() == 3; }
            });
        }
        activity.cloudListDialog.searchText.setText("hall");
        // The search filter narrows the list synchronously, so the count can be read right after
        // setText.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only remaining row starts the download of City Hall on a worker thread.
        list.performItemClick(null, 0, 0);
        // the download thread saves the building after the spinner task it posts
        waitFor(activity, new Check() {
            // The condition checks both the spinner count and the saved building id, since either
            // alone can become true before the other.
            public boolean holds() { return activity.floorSpinner.getAdapter().getCount() == 2 && activity
                    .getSharedPreferences("saved_cloud_building", Context.MODE_PRIVATE).contains("buildingID"); }
        });
        return activity;
    }

    @Test
    public void buildingListPullSearchAndDownloadShowTheMapAndFloors() throws Exception {
        CloudActivity activity = downloaded(true);
        assertEquals("City Hall", activity.buildingNameView.getText().toString());
        // Floor F1 has number 1, and the first spinner entry is built from that number and the
        // floor name.
        assertEquals("F01   F1", activity.floorSpinner.getItemAtPosition(0));
        // The package is unpacked under the app's files folder as SAILSMap/<building id>, keeping
        // the server's floor folders.
        assertTrue(new File(activity.getFilesDir(), "SAILSMap/hall/F2/rss0.xml").exists());
        assertEquals("hall", activity.getSharedPreferences("saved_cloud_building", Context.MODE_PRIVATE)
                .getString("buildingID", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFloorsJpgPlanFromTheServerIsShown() throws Exception {
        // Native graphics mode makes Robolectric really decode the JPEG, so the map image can
        // report that it holds a bitmap.
        assertTrue(downloaded().mapView.mapImage.hasImage());
    }

    @Test
    public void uploadSendsOneZipPerFloorTheBeaconListAndPackagesTheBuilding() throws Exception {
        CloudActivity activity = downloaded();
        activity.findViewById(R.id.WiFi_radioButton).performClick();
        // Deleting the server's copies first means their reappearance can only come from this
        // upload.
        new File(data, "buildings/hall/F2/rss0.xml").delete();
        new File(data, "mapzips/hall.zip").delete();
        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        waitFor(activity, new Check() {
            public boolean holds() { return "UPLOAD SUCCESS".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // The upload sends F2's fingerprints back, so the server rebuilds the file that was
        // deleted.
        assertTrue(new File(data, "buildings/hall/F2/rss0.xml").exists());
        assertTrue(new File(data, "buildings/hall/beaconlist.xml").exists());
        // The server also repacks the building zip, which now includes the beacon list next to the
        // floor files.
        ZipFile zip = new ZipFile(new File(data, "mapzips/hall.zip"));
        assertNotNull(zip.getEntry("F2/rss0.xml"));
        assertNotNull(zip.getEntry("beaconlist.xml"));
        zip.close();
        // a saved building that the account no longer lists is not uploaded in place of another
        activity.getSharedPreferences("saved_cloud_building", Context.MODE_PRIVATE).edit().putString("buildingID", "none").commit();
        // The file is deleted again so that any upload that did happen would show up as its
        // return.
        new File(data, "buildings/hall/F2/rss0.xml").delete();
        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        waitFor(activity, new Check() {
            // The progress dialog field is cleared when the attempt ends, which is the only sign
            // of completion on this error path.
            public boolean holds() { return activity.progressDialog == null; }
        });
        assertEquals("cannot find the building in SAILS cloud",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The deleted file was not recreated, so nothing was uploaded.
        assertFalse(new File(data, "buildings/hall/F2/rss0.xml").exists());
    }

    @Test
    public void anUnknownFloorOrAFloorListThatIsNoJsonEndsInOneError() throws Exception {
        CloudActivity activity = downloaded();
        // The callbacks run on worker threads, so the list is synchronized for those writes and
        // the reads here.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        ResultCallback record = new ResultCallback() {
            public void onSuccess(String result) { results.add("success"); }
            public void onError(String message) { results.add(message); }
        };
        // the floors are not loaded yet, so no floor id is known: the zips are refused and not sent
        File zip = tmp.newFile("rss.zip");
        activity.accountManager.uploadMapzip(zip, "hall_F1", record);
        activity.accountManager.uploadBtlezip(zip, "hall_F2", record);
        // Joining the workers ensures both callbacks have run before their messages are compared.
        joinWorkers();
        assertEquals(Arrays.asList("wrong floor id", "wrong floor id"), results);

        // a server whose login works but whose floor list is a web page: one new login, then the error
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        // The JDK's built-in HTTP server on port 0 serves as a second server whose answers the
        // test controls.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                requests.add(path);
                // Every answer sets a cookie, so the client has a session after any request.
                ex.getResponseHeaders().add("Set-Cookie", "sid=1");
                // Login answers with an empty JSON object, which counts as success; every other
                // path answers with an HTML page.
                byte[] body = (path.equals("/authMobile") ? "{}" : "<html>Maintenance</html>").getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        page.start();
        System.setProperty("indoorgps.cloud.url", "http://127.0.0.1:" + page.getAddress().getPort());
        results.clear();
        activity.accountManager.loadFloors(record);
        waitFor(activity, new Check() {
            // More than three requests stops the wait as well, so a client that kept retrying
            // fails the assertion below instead of hanging.
            public boolean holds() { return !results.isEmpty() || requests.size() > 3; }
        });
        page.stop(0);
        // The first floor-list request fails, triggers exactly one fresh login, and the repeated
        // request fails again.
        assertEquals(Arrays.asList("/floor/list", "/authMobile", "/floor/list"), new ArrayList<String>(requests));
        // The error message begins with the exception class name, from parsing HTML as JSON.
        assertTrue(results.get(0).startsWith("org.json.JSONException"));
    }

    @Test
    public void demoModeLoadsTheDemoBuildingFromTheServer() throws Exception {
        // The DEMO extra makes the screen load the public demo building without signing in.
        final CloudActivity activity = Robolectric.buildActivity(CloudActivity.class,
                new Intent().putExtra("DEMO", true)).setup().get();
        waitFor(activity, new Check() {
            public boolean holds() { return "Demo Mall".equals(activity.geoUtils.building.label); }
        });
        assertEquals(2, activity.geoUtils.building.floors.size());
        assertTrue(new File(activity.getFilesDir(), "SAILSMap/53440ef8f9034b320600071a/F1/rss0.xml").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapView).getVisibility());
        // Upload is hidden in demo mode, since no account is signed in.
        assertFalse(activity.optionsMenu.findItem(R.id.menu_upload).isVisible());
        // refreshing the picture map drops the floor's fingerprint paths on screen
        assertFalse(activity.geoUtils.floor.paths.isEmpty());
        shadowOf(activity).clickMenuItem(R.id.menu_refreshjpgmap);
        // The refresh clears the fingerprint paths the package loaded for the current floor.
        assertTrue(activity.geoUtils.floor.paths.isEmpty());
    }

    /** The device's Wi-Fi hears these networks until done holds. */
    static void hear(CloudActivity activity, Check done, ScanResult... results) throws Exception {
        // The shadow WifiManager returns these results to anyone who asks; the broadcast tells the
        // registered receiver to ask.
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(activity, done);
    }

    /** How many times the receiver is registered. */
    static int registrations(Activity activity, BroadcastReceiver receiver) {
        int receivers = 0;
        // The receiver is matched by identity, so the same object registered twice counts twice.
        for (ShadowApplication.Wrapper registered : shadowOf(activity.getApplication()).getRegisteredReceivers())
            if (registered.broadcastReceiver == receiver)
                receivers++;
        return receivers;
    }

    /** The downloaded building in GO mode, locating on Wi-Fi. */
    CloudActivity locatingOnWifi() throws Exception {
        CloudActivity activity = downloaded();
        activity.findViewById(R.id.WiFi_radioButton).performClick();
        // Navigation item 1 switches the screen into GO mode, which is checked next through the
        // mode field.
        activity.getActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void goModeLocatesOnTheScansAndFollowsTheFloor() throws Exception {
        CloudActivity activity = locatingOnWifi();
        assertEquals(1, activity.mode);
        // no fix within 10 s: the timeout dialog offers a retry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Position Fixing Timeout", shadowOf(timeout).getTitle().toString());
        // The retry button starts the location engine again.
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.locationEngine.isLocationEngineStarted());
        // the first result only asks for a fresh scan; the next move the floor list to F2
        hear(activity, new Check() {
            public boolean holds() { return "F02   F2".equals(activity.floorSpinner.getSelectedItem()); }
        }, scan(3, -41), scan(4, -79));
        assertEquals("F02   F2", activity.floorSpinner.getSelectedItem());
        hear(activity, new Check() {
            public boolean holds() { return "F2".equals(activity.locationEngine.getCurrentFloor()); }
        }, scan(3, -41), scan(4, -79));
        assertEquals("F2", activity.locationEngine.getCurrentFloor());
        // That fingerprint lies at latitude 0.0002, and the tolerance allows for the small
        // mismatch in levels.
        assertEquals(0.0002, activity.geoUtils.getLatitude(), 0.00005);

        // lock follows the position, centre then turns the map with the heading; zoom steps
        activity.onLockButtonClick(null);
        assertTrue(activity.mapView.isCenterLocked());
        activity.onCenterButtonClick(null);
        assertEquals(SailsMapView.FOLLOW_ROTATION, activity.mapView.getMode() & SailsMapView.FOLLOW_ROTATION);
        // The zoom level is read before the click, so the step can be checked as exactly one level
        // up.
        byte zoom = activity.mapView.getMapViewPosition().getZoomLevel();
        activity.findViewById(R.id.imageButtonZoomIn).performClick();
        assertEquals(zoom + 1, activity.mapView.getMapViewPosition().getZoomLevel());

        // back from another screen, the scan results reach the app once
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pausing, receiving an unrelated result and resuming must leave the Wi-Fi receiver
        // registered exactly once, not twice.
        instrumentation.callActivityOnPause(activity);
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        instrumentation.callActivityOnResume(activity);
        assertEquals(1, registrations(activity, activity.wifiScanReceiver));
    }

    @Test
    public void goModeKeepsATrailOfFixesAndComparesThemWithTheReference() throws Exception {
        CloudActivity activity = locatingOnWifi();
        // The location marker serves as the reference point for the fixes that follow.
        activity.locationMarker.setPosition(new GeoPoint(0.0002, 0.0005));
        hear(activity, new Check() {
            public boolean holds() { return !activity.positionBuffer.points.isEmpty(); }
        }, scan(3, -41), scan(4, -79));
        // The size is copied into a final local so the anonymous check can compare against it.
        final int trail = activity.positionBuffer.points.size();
        hear(activity, new Check() {
            public boolean holds() { return activity.positionBuffer.points.size() > trail; }
        }, scan(3, -41), scan(4, -79));
        GeoPoint fix = activity.positionBuffer.getLatest();
        assertEquals(activity.geoUtils.getLatitude(), fix.latitude, 1e-12);
        // not measuring: each fix is compared with the location marker, the reference
        assertEquals(activity.geoUtils.distanceInMeters(fix.latitude, fix.longitude, 0.0002, 0.0005),
                activity.geoUtils.referenceDistance, 1e-9);
        // The fix lies near longitude 0.0002, because fingerprints have equal latitude and
        // longitude, while the marker is at 0.0005. That is about 0.0003° apart, well over a
        // metre.
        assertTrue(activity.geoUtils.referenceDistance > 1);
        // measuring: REC (markers placed) adds the trail's fixes to the measurement at the reference
        activity.mapView.startMarker.setGeoPoint(new GeoPoint(0.0001, 0.0002));
        activity.mapView.stopMarker.setGeoPoint(new GeoPoint(0.0003, 0.0002));
        // With both markers placed, the button starts recording and its label changes to STOP.
        activity.constructButton.performClick();
        assertEquals("STOP", activity.constructButton.getText().toString());
        hear(activity, new Check() {
            public boolean holds() { return !activity.pendingMeasurement.points.isEmpty(); }
        }, scan(3, -41), scan(4, -79));
        assertEquals(activity.positionBuffer.getLatest(), activity.pendingMeasurement.points.get(0));
        // STOP keeps the measurement; the CSV file picked for it receives it
        TrackRecorder measurement = activity.pendingMeasurement;
        activity.constructButton.performClick();
        // The same object that collected the fixes becomes the first stored measurement.
        assertEquals(measurement, activity.measurements.get(0));
        File csv = new File(tmp.getRoot(), "run1.csv");
        // The request code is the menu item id, and the chosen path arrives in the RESULT_PATH
        // extra.
        activity.onActivityResult(R.id.menu_savemeas, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", csv.getPath()));
        assertEquals(measurement.toCsv().toString(), new String(Files.readAllBytes(csv.toPath())));
    }

    @Test
    public void aBeaconIsPlacedFromTheStrongestNetworkOfTheSelector() throws Exception {
        CloudActivity activity = downloaded();
        activity.apButton.performClick();
        BeaconSelectorDialog selector = (BeaconSelectorDialog) ShadowDialog.getLatestDialog();
        hear(activity, new Check() {
            public boolean holds() { return ((TextView) selector.findViewById(R.id.textViewWiFiMax)).getText().toString().contains("00:00:00:00:00:08"); }
        }, scan(7, -70), scan(8, -45));
        selector.addButton.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutBeacon).getVisibility());
        // Placing the beacon puts it on the current floor at the map position and adds one overlay
        // item.
        activity.onBeaconPlaceButton(null);
        assertEquals(1, activity.geoUtils.building.wifiBeacons.size());
        MapTarget beacon = (MapTarget) activity.geoUtils.building.wifiBeacons.get(0);
        assertEquals("00:00:00:00:00:08", beacon.wifiMac);
        assertEquals(activity.geoUtils.floor, beacon.floor);
        assertEquals(1, activity.beaconOverlay.getItems().size());

        // the beacon scan menu marks the placed beacons it hears
        shadowOf(activity).clickMenuItem(R.id.menu_beaconscan);
        hear(activity, new Check() {
            public boolean holds() { return activity.wifiScanner.wifiSeen.contains(beacon); }
        }, scan(8, -45));
        assertTrue(activity.wifiScanner.wifiSeen.contains(beacon));
        shadowOf(activity).clickMenuItem(R.id.menu_beaconscan);
        // A second click on the same menu item stops the scan and clears the scanner field.
        assertNull(activity.wifiScanner);

        // a long press on it opens its dialog, whose Delete removes it once confirmed
        Point at = new Point();
        // The beacon's coordinates are converted to screen pixels, so the long press lands on its
        // marker.
        activity.mapView.getProjection().toPixels(new GeoPoint(beacon.latitude, beacon.longitude), at);
        activity.onMapLongClick(at.x, at.y);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonBeaconDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No results are needed here; hearing again only drives the looper until the deletion has
        // been applied.
        hear(activity, new Check() {
            public boolean holds() { return activity.geoUtils.building.wifiBeacons.isEmpty(); }
        });
        assertTrue(activity.geoUtils.building.wifiBeacons.isEmpty());
    }

    /** The device's Bluetooth hears an iBeacon; each running BLE scan gets its advertisement. */
    static void advertise(CloudActivity activity, String mac, int rssi) throws Exception {
        // A fixed advertisement record is parsed as given; every advertisement in these tests
        // carries the same record, and only the MAC and level vary.
        byte[] record = new java.math.BigInteger("02011A1AFF4C000215E2C56DB5DFFB48D2B060D0F5A71096E000010002C5", 16)
                .toByteArray();
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Scan callbacks appear only after the screen's BLE scan has started, so pushing results
        // earlier would reach nobody.
        waitFor(activity, new Check() {
            public boolean holds() { return !scanner.getScanCallbacks().isEmpty(); }
        });
        // Each registered callback gets the result, since the selector and the location engine may
        // scan at the same time.
        for (ScanCallback callback : scanner.getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new android.bluetooth.le.ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
    }

    /** The selector's scanner gets the device's advertisement. */
    static void bleSees(CloudActivity activity, BeaconSelectorDialog selector, String mac, int rssi) throws Exception {
        advertise(activity, mac, rssi);
        waitFor(activity, new Check() {
            public boolean holds() {
                // A device counts as seen once an entry with its address appears in the selector's
                // list.
                for (BtleDevice seen : selector.btleDevices)
                    if (seen.address.equals(mac)) return true;
                return false;
            }
        });
    }

    /** Opens the beacon selector, lets it see the device and adds it. */
    static void selectBle(CloudActivity activity, View opener, String mac) throws Exception {
        opener.performClick();
        BeaconSelectorDialog selector = (BeaconSelectorDialog) ShadowDialog.getLatestDialog();
        bleSees(activity, selector, mac, -50);
        selector.addButton.performClick();
    }

    @Test
    public void aPlacedBleBeaconIsReplacedByAnotherDevice() throws Exception {
        CloudActivity activity = downloaded();
        // BLE support and the adapter are turned on only after the download, before the selector
        // opens and starts a BLE scan.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // the device is heard on both Wi-Fi and BLE
        activity.apButton.performClick();
        final BeaconSelectorDialog selector = (BeaconSelectorDialog) ShadowDialog.getLatestDialog();
        hear(activity, new Check() {
            public boolean holds() { return ((TextView) selector.findViewById(R.id.textViewWiFiMax)).getText().toString().contains("00:00:00:00:00:08"); }
        }, scan(8, -45));
        bleSees(activity, selector, "11:22:33:44:55:01", -50);
        selector.addButton.performClick();
        // The placed entry carries the BLE MAC as well as the Wi-Fi network heard at the same
        // time.
        activity.onBeaconPlaceButton(null);
        MapTarget placed = (MapTarget) activity.geoUtils.building.bleBeacons.get(0);
        assertEquals(3, placed.type);

        // a long press on the beacon opens its dialog, whose Replace takes the device seen now
        Point at = new Point();
        activity.mapView.getProjection().toPixels(new GeoPoint(placed.latitude, placed.longitude), at);
        activity.onMapLongClick(at.x, at.y);
        BeaconViewDialog view = (BeaconViewDialog) ShadowDialog.getLatestDialog();
        // The Replace button opens a fresh selector, which must see the new device before it is
        // added.
        selectBle(activity, view.findViewById(R.id.buttonBeaconReplace), "11:22:33:44:55:02");
        assertEquals(1, activity.geoUtils.building.bleBeacons.size());
        // After replacement, the building's two beacon lists compare equal, each holding the one
        // replaced entry.
        assertEquals(activity.geoUtils.building.bleBeacons, activity.geoUtils.building.wifiBeacons);
        MapTarget replaced = (MapTarget) activity.geoUtils.building.bleBeacons.get(0);
        assertEquals("11:22:33:44:55:02", replaced.btleMac);
        // The replacement keeps the position of the beacon it replaces.
        assertEquals(placed.latitude, replaced.latitude, 0);
        assertEquals(activity.getString(R.string.beacon_replace_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void goModeWithBleLocatesOnTheDevicesOfTheFingerprintsThatAreNotPlaced() throws Exception {
        final CloudActivity activity = downloaded();
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        activity.findViewById(R.id.BTLE_radioButton).performClick();
        activity.getActionBar().setSelectedNavigationItem(1);
        // No BLE beacon is placed, so locating can rely only on the devices named in the BLE
        // fingerprints.
        assertTrue(activity.geoUtils.building.bleBeacons.isEmpty());
        // 0C at -41 and 0D at -79 nearly match F2's BLE fingerprint at 0.0002 (-40 and -80), so
        // the floor switches to F2.
        advertise(activity, "11:22:33:44:55:0C", -41);
        advertise(activity, "11:22:33:44:55:0D", -79);
        waitFor(activity, new Check() {
            public boolean holds() { return "F2".equals(activity.locationEngine.getCurrentFloor()); }
        });
        assertEquals(0.0002, activity.geoUtils.getLatitude(), 0.00005);
        // two devices heard at the same level both count: the fix lies between their fingerprints
        BeaconReading.setFilterFactor(0);
        advertise(activity, "11:22:33:44:55:0C", -60);
        advertise(activity, "11:22:33:44:55:0D", -60);
        BeaconReading.setFilterFactor(0.98);
        // At equal levels, the fix falls between the fingerprints at 0.0002 and 0.0006, at 0.0004.
        assertEquals(0.0004, activity.geoUtils.locateResult.latitude, 0.00002);
    }

    @Test
    public void calibrationAndAnalysisMenus() throws Exception {
        CloudActivity activity = downloaded();
        activity.findViewById(R.id.WiFi_radioButton).performClick();
        // scale: the marker distance over the typed length
        activity.mapView.startMarker.setGeoPoint(new GeoPoint(0.0001, 0.0001));
        // The markers differ only in longitude, by 0.0004°.
        activity.mapView.stopMarker.setGeoPoint(new GeoPoint(0.0001, 0.0005));
        shadowOf(activity).clickMenuItem(R.id.menu_setmapscale);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The scale is the marker distance divided by the length the dialog confirms, which must
        // be 10 for the expected value to hold.
        assertEquals(GeoUtils.distance(0.0001, 0.0001, 0.0001, 0.0005) / 10, activity.geoUtils.floor.scale, 1e-9);

        // north: hide the illustration, face the device, confirm
        shadowOf(activity).clickMenuItem(R.id.menu_setmapnorth);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added after the dialog opens, and the event below reaches
        // every listener registered by then.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        activity.showIllustrationCheckBox.setChecked(true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 30, 0, 0 }).build());
        activity.setMapNorthDialog.findViewById(R.id.setmapnorthbutton).performClick();
        // An azimuth of 30 is stored as a north angle of -30.
        assertEquals(-30, activity.geoUtils.floor.northAngle, 1e-9);
        assertFalse(activity.setMapNorthDialog.isShowing());

        // magnetic calibration: its dialog shows for 5.5 s while the compass runs
        activity.magCalibrationButton.performClick();
        assertTrue(activity.magCalibrationDialog.isShowing());
        assertTrue(activity.locationEngine.isCalibrating());
        // 5.6 s of simulated time passes the 5.5 s the dialog stays up, which also ends the
        // calibration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5600));
        assertFalse(activity.magCalibrationDialog.isShowing());
        assertFalse(activity.locationEngine.isCalibrating());

        // GeoPF count, open to all: the two fingerprints of F1 lie more than 2 m apart
        shadowOf(activity).clickMenuItem(R.id.menu_calgeofpcount);
        // F1's fingerprints lie at 0.0001 and 0.0003 on both axes, more than 2 m apart, so both
        // count.
        assertEquals("2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // licence-gated: hidden items and refusals; the code behind them works
        assertFalse(activity.optionsMenu.findItem(R.id.menu_robustcheck).isVisible());
        assertFalse(activity.optionsMenu.findItem(R.id.menu_analysisweakzone).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_savemeas);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This function needs activation key"));
        // Calling onOptionsItemSelected directly bypasses the menu's visibility and reaches the
        // code behind the hidden items.
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.menu_analysisweakzone));
        // One overlay item per F1 fingerprint, two in all.
        assertEquals(2, activity.weakZoneOverlay.getItems().size());
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(R.id.menu_robustcheck));
        assertEquals(2, activity.robustOverlay.getItems().size());
    }

    @Test
    public void aSignedInStartOpensTheSavedPackageOrElseTheBuildingList() throws Exception {
        CloudActivity first = downloaded();
        // Saving the credentials lets the next start sign in without the sign-in screen.
        first.getSharedPreferences("signin", Context.MODE_PRIVATE).edit().putString("username", "ann@example.com")
                .putString("password", "secret").commit();
        while (shadowOf(first).getNextStartedActivity() != null) ;
        CloudActivity again = Robolectric.buildActivity(CloudActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(2, again.floorSpinner.getAdapter().getCount());
        assertEquals("City Hall", again.buildingNameView.getText().toString());
        // With a saved building that still exists, the package opens directly and the building
        // list is never created.
        assertNull(again.cloudListDialog);

        // An id the account does not list makes the next start fall back to showing the building
        // list.
        first.getSharedPreferences("saved_cloud_building", Context.MODE_PRIVATE).edit().putString("buildingID", "none").commit();
        CloudActivity listed = Robolectric.buildActivity(CloudActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listed.cloudListDialog.isShowing());
    }

    @Test
    public void otherMenusOpenTheirScreensAndBackTwiceLeaves() throws Exception {
        CloudActivity activity = downloaded();
        activity.findViewById(R.id.WiFi_radioButton).performClick();
        // in Build mode the package is loaded again; Save as has no action on this screen and is not shown
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_loadmappack);
        assertEquals("Load building package files success!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.floorSpinner.getAdapter().getCount());
        assertNull(activity.optionsMenu.findItem(R.id.menu_saveas));
        int[] items = { R.id.menu_apfilter, R.id.menu_beaconscanView, R.id.menu_aboutus, R.id.menu_settings, R.id.menu_account };
        Class[] screens = { APFilterActivity.class, BeaconScanActivity.class, AboutUsActivity.class, SettingsActivity.class,
                CloudSettingsActivity.class };
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The AP filter screen is started with the installation key, which is invalid here.
            if (i == 0)
                assertEquals("keyinvalid", started.getStringExtra("installationclient"));
        }
        // settings returning a logout closes the cloud screen
        shadowOf(activity).receiveResult(new Intent(activity, SettingsActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("logout", true));
        assertTrue(activity.isFinishing());

        activity = downloaded();
        // The first back press only warns; the second leaves.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = downloaded();
        // The experience menu hands over to SampleActivity in build mode and closes this screen.
        shadowOf(activity).clickMenuItem(R.id.menu_experience);
        Intent sample = shadowOf(activity).getNextStartedActivity();
        assertEquals(SampleActivity.class.getName(), sample.getComponent().getClassName());
        assertTrue(sample.hasExtra("BuildMode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recRecordsAPathBetweenTheMarkersThatATapSelectsAndTheTrashCanDeletes() throws Exception {
        CloudActivity activity = downloaded();
        activity.findViewById(R.id.WiFi_radioButton).performClick();
        // Both markers must be placed before REC starts recording a path from the start marker to
        // the stop marker.
        activity.mapView.startMarker.setGeoPoint(new GeoPoint(0.0001, 0.0002));
        activity.mapView.stopMarker.setGeoPoint(new GeoPoint(0.0003, 0.0002));
        activity.constructButton.performClick();
        assertEquals("STOP", activity.constructButton.getText().toString());
        hear(activity, new Check() {
            // The receiver's count is the number of places recorded; the first scan fills place
            // one.
            public boolean holds() { return activity.wifiScanReceiver.getCount() == 1; }
        }, scan(1, -45), scan(2, -70));
        // the walk to the next place, timed by the app on the real clock
        Thread.sleep(2100);
        hear(activity, new Check() {
            public boolean holds() { return activity.wifiScanReceiver.getCount() == 2; }
        }, scan(1, -70), scan(2, -45));
        activity.constructButton.performClick();
        assertEquals("REC", activity.constructButton.getText().toString());
        // F1 already holds one path from the package, so the recorded walk is appended as the
        // second.
        List<RankingContext> path = activity.geoUtils.floor.paths.get(1);
        assertEquals(0.0001, path.get(0).latitude, 1e-9);
        assertEquals(0.0002, path.get(0).longitude, 1e-9);
        assertFalse(path.get(0).accessPoints.isEmpty());

        Point at = new Point();
        activity.mapView.getProjection().toPixels(new GeoPoint(path.get(0).latitude, path.get(0).longitude), at);
        // A tap on the path's first point selects that path and shows the trash can.
        activity.onMapClick(at.x, at.y);
        assertEquals(1, activity.selectedPaths.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonTrashCan).getVisibility());
        activity.onTrashCanClick(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty hearing drives the looper until the deletion lands, leaving only the package's
        // path.
        hear(activity, new Check() {
            public boolean holds() { return activity.geoUtils.floor.paths.size() == 1; }
        });
        assertEquals(1, activity.geoUtils.floor.paths.size());

        // with BLE the button shows STOP while it records too
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        activity.findViewById(R.id.BTLE_radioButton).performClick();
        activity.constructButton.performClick();
        assertEquals("STOP", activity.constructButton.getText().toString());
        activity.constructButton.performClick();
        assertEquals("REC", activity.constructButton.getText().toString());
    }

    @Test
    public void aTiltedPhoneIsWarnedAndItsScansAreFlaggedNotUpright() throws Exception {
        CloudActivity activity = downloaded();
        activity.findViewById(R.id.WiFi_radioButton).performClick();
        activity.mapView.startMarker.setGeoPoint(new GeoPoint(0.0001, 0.0002));
        activity.mapView.stopMarker.setGeoPoint(new GeoPoint(0.0003, 0.0002));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before REC, so the listener that recording registers can
        // receive it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity.constructButton.performClick();
        // the phone lies flat: gravity along its z axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0.5f, 9.8f }).build());
        hear(activity, new Check() {
            public boolean holds() { return !activity.wifiScanReceiver.orientationFlags.isEmpty(); }
        }, scan(1, -45), scan(2, -70));
        assertEquals("Do not rotate the phone, please make the cell phone stand upright!", ShadowToast.getTextOfLatestToast());
        // Each recorded scan keeps an orientation flag; the first one is false because the phone
        // was not upright.
        assertEquals(Boolean.FALSE, activity.wifiScanReceiver.orientationFlags.get(0));
    }
}
