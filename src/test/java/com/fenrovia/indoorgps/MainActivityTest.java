/*
 * Robolectric tests that drive the construction screen through the boolean intent extras START,
 * LOAD and FEELMAP, then check both the in-memory model and the package files it writes to the
 * app's files directory. Most tests share one chain of setup: start builds the activity,
 * newBuildingWithPlan adds floor F02 with a camera plan, and recordPath walks one fingerprint
 * path. The Wi-Fi scan receivers keep rescheduling scans, so these tests use until rather than
 * idle; until runs the main looper one task at a time and waits in real time whenever work is
 * still pending on other threads. State carries across steps through Robolectric's shadows (scan
 * results set by scans, shown dialogs, toasts, started intents) and through the static
 * Gallery.picture.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.app.Dialog;
import android.compat.Compatibility;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenrovia.engine.Floor;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.MapTarget;
import com.fenrovia.engine.RankingContext;
import com.fenrovia.engine.core.geo.CoordinateCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The construction screen (jobs M1-M10) as the Welcome screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds the activity from an intent that carries the given extra set to true. setup runs
     * create, start and resume; visible attaches the window so that isShown checks work. The final
     * idle drains whatever those callbacks posted.
     */
    static MainActivity start(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** Runs what the main looper has due (virtual clock); for when no scan receiver is restarting its scans. */
    static void idle() {
        // Runs only the tasks due at the current virtual time and does not advance the clock. With
        // a scan receiver running, later work arrives from real-time threads, which this call
        // would not wait for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A condition that until polls on the test thread before each looper step.
     */
    interface Check {
        boolean holds();
    }

    /**
     * Runs the main looper a task at a time until done holds: the scan receivers restart their scans, so it may
     * never run dry. While nothing is queued, or the receiver drops results in its real-time pause between places
     * (ScanRestartThread), it waits in real time. Bounded: 60 s of waiting, 50000 tasks.
     */
    static void until(MainActivity activity, Check done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // With 10 ms per wait, the limit of 6000 waits gives 6000 × 10 ms = 60 s of real time.
        // Tasks are capped separately at 50000, so a receiver that reschedules itself forever
        // fails the assertion instead of hanging the test.
        for (int tasks = 0, waits = 0; !done.holds(); ) {
            assertTrue("waited too long", tasks < 50000 && waits < 6000);
            // A zero next-task time means the queue is empty, so running a task would make no
            // progress. While the receiver is paused between places, its results are dropped
            // anyway. In both cases the loop sleeps and lets the real-time threads post new work.
            if (activity.wifiScanReceiver.scanPaused || looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(10);
                waits++;
            } else {
                looper.runOneTask();
                tasks++;
            }
        }
    }

    /** Runs the main looper over the next 100 ms of the virtual clock: the frames there (the GO selection is posted to one). */
    static void settle(MainActivity activity) throws InterruptedException {
        // A one-element array so that the anonymous Runnable can set a flag that the test thread
        // reads.
        final boolean[] ran = { false };
        // The marker runs 100 ms later on the virtual clock. until runs tasks in time order, so
        // once it fires, every frame scheduled before it has run too.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() { ran[0] = true; }
        }, 100);
        until(activity, new Check() {
            public boolean holds() { return ran[0]; }
        });
    }

    /**
     * Each argument has the form "BSSID/level". For example, "…:01/-40" yields BSSID "…:01" with
     * level -40, and every result gets the same SSID. A later call replaces the whole result list
     * rather than adding to it.
     */
    static void scans(String... bssidLevel) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String s : bssidLevel) {
            ScanResult r = new ScanResult();
            r.SSID = "Office";
            r.BSSID = s.split("/")[0];
            // An argument without a slash fails with an ArrayIndexOutOfBoundsException, and a
            // non-integer level fails in parseInt.
            r.level = Integer.parseInt(s.split("/")[1]);
            results.add(r);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    /** A new building (unlicensed: the fixed SAILS package) with floor F02 and a photographed JPG plan. */
    static MainActivity newBuildingWithPlan() throws Exception {
        // START on a fresh files directory opens the floor dialog at once, as asserted next.
        MainActivity activity = start("START");
        assertTrue(activity.setFloorDialog.isShowing());
        // Spinner position 12 gives floor number 2, which the first test asserts. Position 13,
        // used in addFloorWithXmlMap, gives floor 3.
        activity.floorNumberSpinner.setSelection(12);
        activity.setFloorCheckBox.setChecked(true);
        activity.floorNameEdit.setText("Shops");
        activity.saveFloorButton.performClick();
        assertTrue(activity.addPictureDialog.isShowing());
        // the device's media provider, which scans the camera's file:// target at the app's target SDK
        Robolectric.setupContentProvider(Gallery.class, "media");
        activity.takePictureButton.performClick();
        // Keeping the started intent lets receiveResult match the result to the request the
        // activity made.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap plan = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // The test writes an 800×600 JPEG to the activity's photoFile itself, since no camera
        // runs.
        FileOutputStream out = new FileOutputStream(activity.photoFile);
        plan.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the plan has to come from photoFile.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return activity;
    }

    /**
     * "+ FLOOR" adds F03 with an XML map picked in the file dialog (the licence-gated button's code,
     * called as the enabled button would).
     */
    static File addFloorWithXmlMap(MainActivity activity) throws Exception {
        // Position 0 of the floor spinner opens the floor dialog for a new floor, as the next
        // assertion shows.
        activity.floorSpinner.setSelection(0);
        idle();
        assertTrue(activity.setFloorDialog.isShowing());
        activity.floorNumberSpinner.setSelection(13);
        activity.saveFloorButton.performClick();
        // Unlicensed, the map button stays disabled, so its listener is invoked directly to reach
        // the file picker.
        assertFalse(activity.mapButton.isEnabled());
        activity.mapButtonClickListener.onClick(activity.mapButton);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The map file is chosen through com.lamerman.FileDialog, started for a result.
        assertEquals(com.lamerman.FileDialog.class.getName(), pick.getComponent().getClassName());
        File xml = new File(activity.getFilesDir(), "plan3.xml");
        // A minimal OSM document with an empty map is enough for the floor to take an XML map.
        Files.write(xml.toPath(), "<osm version='0.6'/>".getBytes());
        // The picker's answer carries the chosen file in the RESULT_PATH extra, as the app reads
        // it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", xml.getPath()));
        idle();
        return xml;
    }

    @Test
    public void newBuildingIsSavedAndLoadedBack() throws Exception {
        // One building goes through its whole life: create, add a floor, switch floors, save, load
        // back, then overwrite with START.
        MainActivity activity = newBuildingWithPlan();
        // nothing on this screen answers the compass calibration and camera buttons: not shown
        assertFalse(activity.findViewById(R.id.magCalibrationButton).isShown());
        assertFalse(activity.findViewById(R.id.takePhotoButton).isShown());
        // Unlicensed, the package directory always sits at a fixed name under filesDir.
        File pkg = new File(activity.getFilesDir(), "SAILS");
        assertEquals(pkg, activity.currentPackageDir);
        Floor floor = activity.geoUtils.floor;
        assertEquals(2, floor.number);
        assertEquals("Shops", floor.description);

        File xml = addFloorWithXmlMap(activity);
        assertEquals(3, activity.geoUtils.floor.number);
        assertEquals(xml, activity.geoUtils.floor.mapFile);
        // Saving copies the selected XML map into the floor's own directory, under the floor's
        // name.
        activity.saveMapState();
        assertTrue(new File(new File(pkg, "F03"), "F03.xml").isFile());
        // the floor spinner switches back to F02, its plan and its banner
        activity.floorSpinner.setSelection(1);
        idle();
        // The same Floor object comes back, not a copy, because assertEquals here relies on
        // Floor's equals.
        assertEquals(floor, activity.geoUtils.floor);
        assertEquals("F02", ((TextView) activity.findViewById(R.id.textViewFloorNum)).getText().toString());
        // A rotation of 40 is saved now and checked after LOAD to show that view state persists.
        activity.mapView.setRotationAngle(40);
        activity.saveMapState();
        File floorDir = new File(pkg, floor.name);
        assertTrue(new File(floorDir, floor.name + ".jpg").isFile());
        // The floor's index.xml must reference the plan's JPG by file name.
        String index = new String(Files.readAllBytes(new File(floorDir, "index.xml").toPath()));
        assertTrue(index, index.contains(floor.name + ".jpg"));
        assertTrue(new String(Files.readAllBytes(new File(pkg, "floorlist.xml").toPath())).contains(floor.name));

        // A second activity instance reads the same files directory, so it sees what saveMapState
        // wrote.
        MainActivity loaded = start("LOAD");
        assertEquals(pkg, loaded.currentPackageDir);
        assertEquals(3, loaded.floorSpinner.getCount());
        // Spinner entries are the floor number label, three spaces, then the floor name.
        assertEquals("F02   " + floor.name, loaded.floorSpinner.getSelectedItem().toString());
        assertEquals(new File(floorDir, floor.name + ".jpg"), loaded.geoUtils.floor.imageFile);
        assertTrue(loaded.mapView.mapImage.hasImage());
        // the saved view comes back: the first selection does not save the floor it opens
        assertEquals(40, loaded.mapView.getRotationAngle(), 0.01);

        // START again: the overwrite warning's YES replaces the stored building with a new one
        MainActivity again = start("START");
        assertTrue(again.overwriteDialog.isShowing());
        again.overwriteDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("New building package files success!", ShadowToast.getTextOfLatestToast());
        assertEquals(pkg, again.currentPackageDir);
        // The new package's floor list no longer mentions F02's name, which shows the old package
        // was replaced.
        assertFalse(new String(Files.readAllBytes(new File(pkg, "floorlist.xml").toPath())).contains(floor.name));
    }

    @Test
    public void experienceMapOffersContact() {
        // FEELMAP shows an information dialog with a contact button.
        MainActivity activity = start("FEELMAP");
        AlertDialog info = null;
        // The loop keeps the last AlertDialog shown. If none was shown, info stays null and the
        // next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) info = (AlertDialog) d;
        assertEquals("Experience Nimbus Map", shadowOf(info).getTitle().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts a mailto intent, checked here by its data URI.
        assertEquals("mailto:mapsupport@vendor.example", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    /** REC between the markers with scans at three places 1.1 s apart (real time), then STOP: one fingerprint path. */
    static void recordPath(MainActivity activity, String... aps) throws Exception {
        // The marker pair and scans are set up first, then the three timed places and STOP follow.
        startPath(activity, aps);
        walkAndStop(activity);
    }

    /** The markers dragged apart, the scan results set, REC pressed. */
    static void startPath(MainActivity activity, String... aps) {
        // Any dialogs this opens are dismissed, so later getLatestDialog lookups do not find them.
        activity.onStartHereButtonClick(null);
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        // the walk: dragged markers at two different places
        activity.mapView.startMarker.setGeoPoint(new GeoPoint(0.0002, 0.0001));
        activity.mapView.stopMarker.setGeoPoint(new GeoPoint(0.0002, 0.0005));
        scans(aps);
        // REC starts recording, and the button relabels itself STOP.
        activity.constructButton.performClick();
        assertEquals("STOP", activity.constructButton.getText().toString());
    }

    /** Scans at three places, then STOP. */
    static void walkAndStop(final MainActivity activity) throws Exception {
        // Each place follows a real 1.1 s walk. The loop then waits until the receiver has closed
        // that many locations, one per place, so it reaches 3 by the end.
        for (int place = 1; place <= 3; place++) {
            // the walk to the place, timed by the app on the real clock
            Thread.sleep(1100);
            final int closed = place;
            until(activity, new Check() {
                public boolean holds() { return activity.wifiScanReceiver.getCompletedLocations() == closed; }
            });
        }
        // STOP ends the path, and idle processes what stopping posts on the looper.
        activity.constructButton.performClick();
        idle();
    }

    @Test
    public void recordedPathBecomesFingerprintsAndCanBeDeleted() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        // Two access points at -40 and -70; the stronger one is listed first in the levels
        // asserted below.
        recordPath(activity, "00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        assertEquals("REC", activity.constructButton.getText().toString());
        // the first path sets the scale from the marker distance and the walking time
        assertTrue(activity.geoUtils.floor.scale != 1);
        List<RankingContext> path = activity.geoUtils.floor.paths.get(0);
        assertTrue(path.size() >= 2);
        GeoPoint start = activity.mapView.startMarker.getGeoPoint();
        GeoPoint stop = activity.mapView.stopMarker.getGeoPoint();
        // The first recorded point lies on the start marker. The last one lies past the start and
        // no farther than the stop marker, along longitude.
        assertEquals(start.latitude, path.get(0).latitude, 1e-9);
        assertEquals(start.longitude, path.get(0).longitude, 1e-9);
        RankingContext last = path.get(path.size() - 1);
        assertTrue(last.longitude > start.longitude && last.longitude <= stop.longitude);
        assertEquals(2, path.get(0).accessPoints.size());
        assertEquals(-40, path.get(0).levels.get(0), 0.01);
        // rss0.xml exists right after STOP, before any explicit save.
        assertTrue(new File(new File(activity.currentPackageDir, activity.geoUtils.floor.name), "rss0.xml").isFile());
        // saved with the package (XmlExporter2's aplist and rss files), the path loads back
        activity.saveMapState();
        // Loading back must reproduce the point count, the last point's position, and the two
        // access points both per point and per floor.
        MainActivity loaded = start("LOAD");
        List<RankingContext> back = loaded.geoUtils.floor.paths.get(0);
        assertEquals(path.size(), back.size());
        assertEquals(last.longitude, back.get(back.size() - 1).longitude, 1e-9);
        assertEquals(2, back.get(0).accessPoints.size());
        assertEquals(2, loaded.geoUtils.floor.accessPoints.size());

        // a tap on a point selects its path; the trash can deletes it
        Point p = activity.mapView.getProjection().toPixels(new GeoPoint(last.latitude, last.longitude), new Point());
        activity.onMapClick(p.x, p.y);
        assertEquals(1, activity.selectedPaths.size());
        activity.onTrashCanClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive click posts the delete; idle runs it before the floor's
        // paths are checked.
        idle();
        assertTrue(activity.geoUtils.floor.paths.isEmpty());
    }

    @Test
    public void theMagneticFieldOfTheWalkIsSavedWithTheFingerprints() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        // The magnetic sensor is added before REC is pressed.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        startPath(activity, "00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        // a field of 50 µT, within the geomagnetic range
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] { 30, 0, 40 }).build());
        walkAndStop(activity);
        RankingContext point = activity.geoUtils.floor.paths.get(0).get(0);
        // The values {30, 0, 40} give a magnitude of sqrt(900 + 0 + 1600) = 50, stored as magC on
        // the first point.
        assertEquals(50, point.magC, 1e-4);
        assertFalse(point.magB);
        String rss = new String(Files.readAllBytes(new File(new File(activity.currentPackageDir, activity.geoUtils.floor.name), "rss0.xml").toPath()));
        // The rss file stores the magnitude as a MAGC attribute formatted as a double.
        assertTrue(rss, rss.contains("MAGC=\"50.0\""));
    }

    /**
     * The beacon's position is projected to pixels and long-pressed there. The latest dialog is
     * then cast, which throws if a different dialog came last.
     */
    static BeaconViewDialog longPressOn(MainActivity activity, MapTarget beacon) {
        Point p = activity.mapView.getProjection().toPixels(new GeoPoint(beacon.latitude, beacon.longitude), new Point());
        activity.onMapLongClick(p.x, p.y);
        return (BeaconViewDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void beaconIsPlacedMovedAndDeleted() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        // The -35 access point is stronger than the -70 one, so it is the one the selector shows
        // as its maximum.
        scans("00:11:22:33:44:07/-35", "00:11:22:33:44:02/-70");
        activity.apButton.performClick();
        BeaconSelectorDialog selector = (BeaconSelectorDialog) ShadowDialog.getLatestDialog();
        // The selector fills in from scans delivered through the looper, so the test waits until
        // the text names the -35 access point.
        until(activity, new Check() {
            public boolean holds() { return ((TextView) selector.findViewById(R.id.textViewWiFiMax)).getText().toString().contains("00:11:22:33:44:07"); }
        });
        assertTrue(((TextView) selector.findViewById(R.id.textViewWiFiMax)).getText().toString().contains("00:11:22:33:44:07"));
        // with Wi-Fi results only (no BLE device), Add is usable
        assertTrue(selector.addButton.isEnabled());
        selector.addButton.performClick();
        // Add reveals the beacon placement bar, and the place button creates the beacon.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutBeacon).getVisibility());
        activity.onBeaconPlaceButton(null);
        MapTarget beacon = (MapTarget) activity.geoUtils.building.wifiBeacons.get(0);
        assertEquals("00:11:22:33:44:07", beacon.wifiMac);
        // The beacon is stored with the access point's MAC, and its type is 1.
        assertEquals(1, beacon.type);
        assertEquals(1, activity.beaconOverlay.getItems().size());
        activity.saveMapState();
        String list = new String(Files.readAllBytes(new File(activity.currentPackageDir, "beaconlist.xml").toPath()));
        assertTrue(list, list.contains("00:11:22:33:44:07"));

        // move: the beacon takes the new map centre
        longPressOn(activity, beacon).findViewById(R.id.buttonBeaconMove).performClick();
        // Move, then a new centre, then place updates the same MapTarget. The list still holds one
        // beacon, and its coordinates equal the centre.
        activity.mapView.getMapViewPosition().setCenter(new GeoPoint(0.0003, 0.0004));
        activity.onBeaconPlaceButton(null);
        assertEquals(1, activity.geoUtils.building.wifiBeacons.size());
        assertEquals(0.0003, beacon.latitude, 1e-12);
        assertEquals(0.0004, beacon.longitude, 1e-12);

        // delete, confirmed
        longPressOn(activity, beacon).findViewById(R.id.buttonBeaconDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.geoUtils.building.wifiBeacons.isEmpty());
        assertEquals(0, activity.beaconOverlay.getItems().size());
    }

    @Test
    public void locateModeFindsTheRecordedPathAndMeasures() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        recordPath(activity, "00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        List<RankingContext> path = activity.geoUtils.floor.paths.get(0);
        // Navigation item 1 is locate mode, and appMode becomes 1. settle lets the frame that
        // carries the selection run.
        activity.getActionBar().setSelectedNavigationItem(1);
        settle(activity);
        assertEquals(1, activity.appMode);
        assertTrue(activity.locationEngine.isLocationEngineStarted());
        // REC, which starts a measurement run, is shown
        assertTrue(activity.constructButton.isShown());

        // the measurement's reference: a tap snaps the location marker to the nearest recorded point
        RankingContext first = path.get(0);
        Point p = activity.mapView.getProjection().toPixels(new GeoPoint(first.latitude, first.longitude), new Point());
        // The tap falls exactly on the first recorded point, so the marker snaps there.
        activity.onMapClick(p.x, p.y);
        assertEquals(first.longitude, activity.locationMarker.getPosition().longitude, 1e-12);
        activity.constructButton.performClick();
        assertEquals("STOP", activity.constructButton.getText().toString());
        // the scan threads take real time, so the looper runs until the measurement has stopped
        until(activity, new Check() {
            public boolean holds() { return "REC".equals(activity.constructButton.getText().toString()); }
        });
        double lat = activity.geoUtils.getLatitude();
        double lon = activity.geoUtils.getLongitude();
        // All recorded points share latitude 0.0002, so the computed latitude must match it. The
        // longitude must fall within the path's span, with 1e-6 of slack.
        assertEquals(first.latitude, lat, 1e-6);
        assertTrue(lon >= first.longitude - 1e-6 && lon <= path.get(path.size() - 1).longitude + 1e-6);
        // after measurementPoints positions the measurement stops by itself
        assertEquals("REC", activity.constructButton.getText().toString());
        assertEquals(1, activity.measurements.size());
        assertEquals("1 measurement point(s)", ShadowToast.getTextOfLatestToast());
        // measurement save (licence-gated menu): what the file dialog's result does, the scans
        // reaching the app once after it
        File csv = new File(activity.getFilesDir(), "run1");
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause, result, resume mirror a return from the file dialog. The scan receiver must then
        // be registered exactly once, not twice.
        instrumentation.callActivityOnPause(activity);
        activity.onActivityResult(R.id.menu_savemeas, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", csv.getPath()));
        instrumentation.callActivityOnResume(activity);
        assertEquals(1, CloudActivityTest.registrations(activity, activity.wifiScanReceiver));
        // The save appends ".csv" to the path the picker returned.
        String rows = new String(Files.readAllBytes(new File(csv.getPath() + ".csv").toPath()));
        // Each row starts with the reference position, longitude first, then latitude.
        assertTrue(rows, rows.startsWith(Double.toString(first.longitude) + "," + Double.toString(first.latitude) + ","));
        // The trimmed file splits into 5 + 4 × 5 = 25 comma-separated fields.
        assertEquals(5 + 4 * 5, rows.trim().split(",").length);
    }

    @Test
    public void aMeasurementRunLogsItsReferenceWithEachPosition() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        recordPath(activity, "00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        // recordCsv is set directly, the same state the savecsv menu item sets.
        activity.recordCsv = true;
        activity.getActionBar().setSelectedNavigationItem(1);
        settle(activity);
        // The reference position is set directly on the marker instead of by a tap.
        activity.locationMarker.setPosition(new GeoPoint(0.0002, 0.0003));
        activity.constructButton.performClick();
        // the measurement stops by itself after measurementPoints positions
        until(activity, new Check() {
            public boolean holds() { return !activity.measurements.isEmpty(); }
        });
        assertEquals(1, activity.measurements.size());
        List<String> rows = Files.readAllLines(activity.recordFile.toPath());
        String[] last = rows.get(rows.size() - 1).split(",");
        // The last logged row has five fields. Fields 3 and 4 hold the reference latitude and
        // longitude, encoded by CoordinateCodec at level 22.
        assertEquals(5, last.length);
        assertEquals(CoordinateCodec.encodeLatitude(0.0002, (byte) 22), Double.parseDouble(last[3]), 1e-9);
        assertEquals(CoordinateCodec.encodeLongitude(0.0003, (byte) 22), Double.parseDouble(last[4]), 1e-9);
    }

    static MenuItem item(MainActivity activity, int id) {
        // Looks up the item in the menu the activity kept from creating its options menu.
        return activity.optionsMenu.findItem(id);
    }

    @Test
    public void calibrationAndAnalysisMenus() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        recordPath(activity, "00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        // scale: the marker distance over the typed length
        shadowOf(activity).clickMenuItem(R.id.menu_setmapscale);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        GeoPoint a = activity.mapView.startMarker.getGeoPoint();
        GeoPoint b = activity.mapView.stopMarker.getGeoPoint();
        assertEquals(GeoUtils.distance(a.latitude, a.longitude, b.latitude, b.longitude) / 10, activity.geoUtils.floor.scale, 1e-9);
        // an empty length leaves the scale as it was
        double scale = activity.geoUtils.floor.scale;
        shadowOf(activity).clickMenuItem(R.id.menu_setmapscale);
        AlertDialog lengthDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) shadowOf(lengthDialog).getView()).setText("");
        lengthDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(scale, activity.geoUtils.floor.scale, 1e-9);

        // north: hide the illustration, face the device, confirm
        shadowOf(activity).clickMenuItem(R.id.menu_setmapnorth);
        assertTrue(activity.setMapNorthDialog.isShowing());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // North is set in three steps: hide the illustration, send an orientation reading, then
        // press the button.
        activity.showIllustrationCheckBox.setChecked(true);
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] { 30, 0, 0 }).build();
        // An azimuth of 30 yields a north angle of -30. The angle is written to the floor's
        // index.xml as "-30.0".
        shadowOf(sensors).sendSensorEventToListeners(event);
        activity.setMapNorthDialog.findViewById(R.id.setmapnorthbutton).performClick();
        assertEquals(-30, activity.geoUtils.floor.northAngle, 1e-9);
        assertFalse(activity.setMapNorthDialog.isShowing());
        String index = new String(Files.readAllBytes(new File(new File(activity.currentPackageDir, activity.geoUtils.floor.name), "index.xml").toPath()));
        assertTrue(index, index.contains("-30.0"));

        // compass needle and north-up
        activity.mapView.setRotationAngle(45);
        // The compass needle turns with the map, taking the same 45 degrees.
        assertEquals(45, activity.findViewById(R.id.imageViewCompassNorth).getRotation(), 0.01);
        activity.onNorthButtonClick(null);
        // North-up returns the rotation to 0 over looper tasks, so the test waits for it.
        until(activity, new Check() {
            public boolean holds() { return Math.abs(activity.mapView.getRotationAngle()) < 0.01; }
        });
        assertEquals(0, activity.mapView.getRotationAngle(), 0.01);

        // GeoPF count, open to all
        shadowOf(activity).clickMenuItem(R.id.menu_calgeofpcount);
        assertEquals("GeoPF Price Count", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        // licence-gated: hidden items and refusals; the code behind them works
        assertFalse(item(activity, R.id.menu_robustcheck).isVisible());
        assertFalse(item(activity, R.id.menu_analysisweakzone).isVisible());
        assertFalse(item(activity, R.id.menu_savecsv).isVisible());
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        shadowOf(activity).clickMenuItem(R.id.menu_savemeas);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This function needs activation key"));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        // the weak zone works on the floor as recorded, before any save
        activity.onOptionsItemSelected(item(activity, R.id.menu_analysisweakzone));
        assertEquals(2, activity.weakZoneOverlay.getItems().size());
        activity.saveMapState();
        // The robust check runs after saveMapState and leaves selected points behind.
        activity.onOptionsItemSelected(item(activity, R.id.menu_robustcheck));
        assertFalse(activity.geoUtils.selectedPoints.isEmpty());
        activity.onOptionsItemSelected(item(activity, R.id.menu_savecsv));
        assertTrue(activity.recordCsv);
        // The savecsv item both sets recordCsv and shows itself as checked.
        assertTrue(item(activity, R.id.menu_savecsv).isChecked());
    }

    @Test
    public void beaconScanAndOtherMenus() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        // a placed Wi-Fi beacon, then the beacon scan marks it seen
        scans("00:11:22:33:44:07/-35");
        // A Wi-Fi beacon is placed the same way as in beaconIsPlacedMovedAndDeleted.
        activity.apButton.performClick();
        BeaconSelectorDialog selector = (BeaconSelectorDialog) ShadowDialog.getLatestDialog();
        until(activity, new Check() {
            public boolean holds() { return ((TextView) selector.findViewById(R.id.textViewWiFiMax)).getText().toString().contains("00:11:22:33:44:07"); }
        });
        selector.addButton.performClick();
        activity.onBeaconPlaceButton(null);
        MapTarget beacon = (MapTarget) activity.geoUtils.building.wifiBeacons.get(0);
        // The beacon-scan item toggles, and its title shows the current state: Stop Scan while
        // scanning, Beacon Scan otherwise.
        shadowOf(activity).clickMenuItem(R.id.menu_beaconscan);
        assertEquals("Stop Scan", item(activity, R.id.menu_beaconscan).getTitle().toString());
        until(activity, new Check() {
            // The scanner marks the placed beacon seen once a scan containing its MAC arrives.
            public boolean holds() { return activity.beaconScanner.wifiSeen.contains(beacon); }
        });
        assertTrue(activity.beaconScanner.wifiSeen.contains(beacon));
        shadowOf(activity).clickMenuItem(R.id.menu_beaconscan);
        assertEquals("Beacon Scan", item(activity, R.id.menu_beaconscan).getTitle().toString());

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opened and left; coming back resets the preferences (unlicensed) without a crash
        ActivityController<SettingsActivity> settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("volume_preference", "3").commit();
        settingsScreen.pause().stop().destroy();
        // the device's compat framework (Robolectric enables the change for every target): clear()
        // reports a null key only to apps that target R (30) or later
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override public boolean isChangeEnabled(long change) {
                return change != 119147584L || RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 30;
            }
        });
        activity.onPause();
        activity.onResume();
        Compatibility.clearBehaviorChangeDelegate();
        // Unlicensed, resuming resets the preferences, so the "3" written above no longer holds.
        assertFalse("3".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("volume_preference", "10")));
        shadowOf(activity).clickMenuItem(R.id.menu_aboutus);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_apfilter);
        // The AP filter screen is started with "keyinvalid" as its installationclient extra.
        assertEquals("keyinvalid", shadowOf(activity).getNextStartedActivity().getStringExtra("installationclient"));
        shadowOf(activity).clickMenuItem(R.id.menu_loadmap);
        assertTrue(activity.addPictureDialog.isShowing());
        activity.addPictureDialog.dismiss();
        // unlicensed: save-as offers to overwrite the fixed package, load-map-pack reloads it
        shadowOf(activity).clickMenuItem(R.id.menu_saveas);
        assertTrue(activity.overwriteDialog.isShowing());
        activity.overwriteDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The overwrite finishes through posted work, so the test waits for the dialog to close.
        until(activity, new Check() {
            public boolean holds() { return !activity.overwriteDialog.isShowing(); }
        });
        File sails = new File(activity.getFilesDir(), "SAILS");
        assertEquals(sails, activity.currentPackageDir);
        assertTrue(new File(new File(sails, activity.geoUtils.floor.name), "index.xml").isFile());
        // Save-as rewrote the package, including beaconlist.xml with the placed beacon's MAC.
        assertTrue(new String(Files.readAllBytes(new File(sails, "beaconlist.xml").toPath())).contains(beacon.wifiMac));
        shadowOf(activity).clickMenuItem(R.id.menu_loadmappack);
        assertEquals("Load building package files success!", ShadowToast.getTextOfLatestToast());

        // the licensed package folder: the name dialog's NEXT creates the package under mapsDir
        activity.buildingNameDialog.show();
        activity.buildingNameEdit.setText("Mall");
        activity.buildingNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(activity, new Check() {
            public boolean holds() { return new File(activity.mapsDir, "Mall").equals(activity.currentPackageDir); }
        });
        assertEquals(new File(activity.mapsDir, "Mall"), activity.currentPackageDir);
        assertTrue(new File(activity.currentPackageDir, "index.xml").isFile());

        // back twice within 2 s saves and leaves
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locateModeFollowsTheFloorOfTheScans() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        // The two paths use different access points, so each floor has its own fingerprint set.
        recordPath(activity, "00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        addFloorWithXmlMap(activity);
        recordPath(activity, "00:11:22:33:44:03/-45", "00:11:22:33:44:04/-60");
        // Adding F03 and recording on it leaves F03 selected at spinner position 2.
        assertEquals(2, activity.floorSpinner.getSelectedItemPosition());
        // GO on F03 with the scans of F02: the spinner and the model move to F02
        scans("00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        activity.getActionBar().setSelectedNavigationItem(1);
        until(activity, new Check() {
            public boolean holds() { return activity.floorSpinner.getSelectedItemPosition() == 1; }
        });
        // the mode shown is named as the app's text names it
        ArrayList<View> shown = new ArrayList<View>();
        // findViewsWithText matches case-insensitively, so the exact-text assertion checks that
        // the label reads "GO".
        activity.getWindow().getDecorView().findViewsWithText(shown, "GO", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("GO", ((TextView) shown.get(0)).getText().toString());
        assertEquals(1, activity.floorSpinner.getSelectedItemPosition());
        assertEquals(2, activity.geoUtils.floor.number);
    }

    /** The device's image gallery: one picture, found by its content URI. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { picture.getPath() });
            return cursor;
        }

        /**
         * Apart from query and getType, every operation does nothing and returns an empty or zero
         * result.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryPictureBecomesTheFloorPlan() throws Exception {
        // Saving the floor with the dialog's defaults still leads on to the plan choice.
        MainActivity activity = start("START");
        activity.saveFloorButton.performClick();
        // The JPG button asks for a picture with ACTION_PICK instead of the camera.
        activity.jpgButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Gallery.picture = new File(activity.getFilesDir(), "hall.jpg");
        FileOutputStream out = new FileOutputStream(Gallery.picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The provider is registered under the "media" authority, which matches the content URI
        // returned below. It ignores the URI's id.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        // The picked picture becomes the plan of the building's only floor.
        assertEquals(1, activity.geoUtils.building.floors.size());
        assertTrue(activity.mapView.mapImage.hasImage());
        activity.saveMapState();
        File floorDir = new File(activity.currentPackageDir, activity.geoUtils.floor.name);
        // Saving copies the picture into the floor's directory under the floor's name.
        assertTrue(new File(floorDir, activity.geoUtils.floor.name + ".jpg").isFile());
    }
}
