/*
 * Writes a one-floor saved building under the app's files directory and records its id in a
 * preference. It then launches SampleActivity outside build mode and checks that the floor and its
 * two places loaded. Next it presses the first zone long and the second briefly, and expects the
 * routing distance to appear. mapView and sailsEngine are static on SampleActivity, so the press
 * helper works through them without holding the activity.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrovia.engine.Region;
import com.fenrovia.engine.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
    /** The saved cloud building 7: one floor with a shop and a cafe joined by a 0.0002 degree corridor. */
    static void writeSavedBuilding(Context context) throws Exception {
        // Even entries are paths relative to the building folder, and each odd entry is that
        // file's content.
        String[] files = {
                "index.xml", "<sailsbuilding><building name=\"Mall\" id=\"7\"/></sailsbuilding>",
                "floorlist.xml", "<FloorList location=\"Mall\"><floor name=\"F1\" desc=\"Ground\" number=\"1\" id=\"1\"/></FloorList>",
                "F1/region.xml", "<regions><region id=\"1\" name=\"Shop\" lat=\"0\" lon=\"0\" nodes=\"0\"/>"
                        + "<region id=\"2\" name=\"Cafe\" lat=\"0.0002\" lon=\"0\" nodes=\"2\"/></regions>",
                "F1/path.xml", "<path><node index=\"0\" lat=\"0\" lon=\"0\"/><node index=\"1\" lat=\"0.0001\" lon=\"0\"/>"
                        + "<node index=\"2\" lat=\"0.0002\" lon=\"0\"/><edge a=\"0\" b=\"1\"/><edge a=\"1\" b=\"2\"/></path>" };
        // Stepping by two walks the path and content pairs; an odd-length array would fail at i +
        // 1.
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(context.getFilesDir(), "SAILSMap/7/" + files[i]);
            // This creates SAILSMap/7 and, for the region and path files, its F1 subfolder before
            // the write.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), files[i + 1].getBytes());
        }
        // commit writes synchronously, so the id is stored before the activity is built.
        context.getSharedPreferences("saved_cloud_building", 0).edit().putString("buildingID", "7").commit();
    }

    /** Presses the map at a place, briefly or long. */
    static void press(Region place, boolean longPress) {
        // Converts the zone's latitude and longitude to the screen pixel the finger should touch.
        Point p = SampleActivity.mapView.getProjection().toPixels(new GeoPoint(place.getLatitude(), place.getLongitude()), new Point());
        long t = SystemClock.uptimeMillis();
        SampleActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Advancing the main looper's clock 800 ms between down and up passes the platform's
        // default 500 ms long-press timeout, while 50 ms stays under it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 800 : 50));
        // The up event keeps down time t so it closes the same gesture as the down event.
        SampleActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Runs any callbacks the release posted before the next press or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheSavedBuildingAndRoutesBetweenTwoPlaces() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writeSavedBuilding(context);
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class,
                new Intent(context, SampleActivity.class).putExtra("BuildMode", false)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("F1", SampleActivity.mapView.getCurrentBrowseFloorName());
        assertEquals("Ground", activity.floorSpinner.getSelectedItem());
        // Both regions on F1 should appear as children of the first group.
        assertEquals(2, activity.groupData.getChildrenCount(0));

        // The long press comes first and the short press second; the distance view is checked only
        // after both.
        press(SampleActivity.sailsEngine.getZones("F1").get(0), true);
        press(SampleActivity.sailsEngine.getZones("F1").get(1), false);
        TextView distance = (TextView) activity.findViewById(R.id.distanceView);
        assertEquals(View.VISIBLE, distance.getVisibility());
        // Each corridor edge spans 0.0001 degrees of latitude, about 11 m. The two edges give
        // about 22 m, and the label shows whole metres.
        assertEquals("Total Routing Distance: 22 (m)", distance.getText().toString());
    }
}
