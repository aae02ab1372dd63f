package com.fenrovia.indoorgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.graphics.Point;
import android.os.Looper;

import com.fenrovia.engine.Floor;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.RankingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    static MainActivity start(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(20);
        return activity;
    }

    /** The scan receivers restart their scans, so the looper runs a bounded number of tasks. */
    static void idle(int tasks) {
        for (int i = 0; i < tasks; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    static void scans(String... bssidLevel) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String s : bssidLevel) {
            ScanResult r = new ScanResult();
            r.SSID = "Office";
            r.BSSID = s.split("/")[0];
            r.level = Integer.parseInt(s.split("/")[1]);
            results.add(r);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    /** A new building (unlicensed: the fixed SAILS package) with floor F02 and a photographed JPG plan. */
    static MainActivity newBuildingWithPlan() throws Exception {
        MainActivity activity = start("START");
        assertTrue(activity.setFloorDialog.isShowing());
        activity.floorNumberSpinner.setSelection(12);
        activity.setFloorCheckBox.setChecked(true);
        activity.floorNameEdit.setText("Shops");
        activity.saveFloorButton.performClick();
        assertTrue(activity.addPictureDialog.isShowing());
        activity.takePictureButton.performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap plan = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(activity.photoFile);
        plan.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle(20);
        return activity;
    }

    @Test
    public void newBuildingIsSavedAndLoadedBack() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        File pkg = new File(activity.getFilesDir(), "SAILS");
        assertEquals(pkg, activity.currentPackageDir);
        Floor floor = activity.geoUtils.floor;
        assertEquals(2, floor.number);
        assertEquals("Shops", floor.description);
        activity.saveMapState();
        File floorDir = new File(pkg, floor.name);
        assertTrue(new File(floorDir, floor.name + ".jpg").isFile());
        String index = new String(Files.readAllBytes(new File(floorDir, "index.xml").toPath()));
        assertTrue(index, index.contains(floor.name + ".jpg"));
        assertTrue(new String(Files.readAllBytes(new File(pkg, "floorlist.xml").toPath())).contains(floor.name));

        MainActivity loaded = start("LOAD");
        assertEquals(pkg, loaded.currentPackageDir);
        assertEquals(2, loaded.floorSpinner.getCount());
        assertEquals("F02   " + floor.name, loaded.floorSpinner.getSelectedItem().toString());
        assertEquals(new File(floorDir, floor.name + ".jpg"), loaded.geoUtils.floor.imageFile);
        assertTrue(loaded.mapView.mapImage.hasImage());
    }

    /** REC between the markers with scans at three places 1.1 s apart (real time), then STOP: one fingerprint path. */
    static void recordPath(MainActivity activity) throws Exception {
        activity.onStartHereButtonClick(null);
        idle(5);
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        // the walk: dragged markers at two different places
        activity.mapView.startMarker.setGeoPoint(new GeoPoint(0.0002, 0.0001));
        activity.mapView.stopMarker.setGeoPoint(new GeoPoint(0.0002, 0.0005));
        scans("00:11:22:33:44:01/-40", "00:11:22:33:44:02/-70");
        activity.constructButton.performClick();
        assertEquals("STOP", activity.constructButton.getText().toString());
        for (int place = 0; place < 3; place++) {
            Thread.sleep(1100);
            idle(40);
        }
        activity.constructButton.performClick();
        idle(5);
    }

    @Test
    public void recordedPathBecomesFingerprintsAndCanBeDeleted() throws Exception {
        MainActivity activity = newBuildingWithPlan();
        recordPath(activity);
        assertEquals("REC", activity.constructButton.getText().toString());
        // the first path sets the scale from the marker distance and the walking time
        assertTrue(activity.geoUtils.floor.scale != 1);
        List<RankingContext> path = activity.geoUtils.floor.paths.get(0);
        assertTrue(path.size() >= 2);
        GeoPoint start = activity.mapView.startMarker.getGeoPoint();
        GeoPoint stop = activity.mapView.stopMarker.getGeoPoint();
        assertEquals(start.latitude, path.get(0).latitude, 1e-9);
        assertEquals(start.longitude, path.get(0).longitude, 1e-9);
        RankingContext last = path.get(path.size() - 1);
        assertTrue(last.longitude > start.longitude && last.longitude <= stop.longitude);
        assertEquals(2, path.get(0).accessPoints.size());
        assertEquals(-40, path.get(0).levels.get(0), 0.01);
        assertTrue(new File(new File(activity.currentPackageDir, activity.geoUtils.floor.name), "rss0.xml").isFile());

        // a tap on a point selects its path; the trash can deletes it
        Point p = activity.mapView.getProjection().toPixels(new GeoPoint(last.latitude, last.longitude), new Point());
        activity.onMapClick(p.x, p.y);
        assertEquals(1, activity.selectedPaths.size());
        activity.onTrashCanClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        assertTrue(activity.geoUtils.floor.paths.isEmpty());
    }
}
