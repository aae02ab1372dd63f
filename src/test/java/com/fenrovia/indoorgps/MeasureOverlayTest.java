/*
 * Checks dragging on the measuring map. The touch helper sends down, move and up events straight
 * to the overlay's onTouchEvent. The test then projects the start marker back to pixels to see
 * where it landed. It also checks that the stop marker did not move, and that the toast shows the
 * distance between the two markers.
 */
package com.fenrovia.indoorgps;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenrovia.engine.GeoPoint;
import com.fenrovia.measure.MeasureOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The construction screen's start and end markers are dragged on the map. */
@RunWith(RobolectricTestRunner.class)
public class MeasureOverlayTest {
    /**
     * The event uses the same time for down time and event time, with no meta state. It is
     * recycled right after the overlay handles it, so the overlay must not keep a reference to it.
     */
    static void touch(MeasureOverlay view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesTheMarkerAndShowsTheDistance() throws Exception {
        MainActivity activity = MainActivityTest.newBuildingWithPlan();
        MeasureOverlay view = activity.mapView;
        // Marker positions are read only after this call, so the first touch lands on the start
        // marker's current pixel.
        view.centerMarkers();
        // The stop marker is captured before the drag so the test can show that the drag leaves it
        // untouched.
        GeoPoint stop = view.stopMarker.getGeoPoint();
        Point start = new Point();
        view.getProjection().toPixels(view.startMarker.getGeoPoint(), start);

        touch(view, MotionEvent.ACTION_DOWN, start.x, start.y);
        touch(view, MotionEvent.ACTION_MOVE, start.x + 40, start.y);
        touch(view, MotionEvent.ACTION_UP, start.x + 40, start.y);

        Point moved = new Point();
        view.getProjection().toPixels(view.startMarker.getGeoPoint(), moved);
        // A one-pixel tolerance absorbs rounding when the moved point is projected back to whole
        // pixels.
        assertEquals(start.x + 40, moved.x, 1);
        // the dragged marker stands above the finger
        assertTrue(moved.y < start.y);
        assertEquals(stop, view.stopMarker.getGeoPoint());
        double metres = activity.geoUtils.distanceInMeters(view.startMarker.getGeoPoint().latitude, view.startMarker.getGeoPoint().longitude, stop.latitude, stop.longitude);
        // The expected text truncates to two decimals rather than rounding. For example, 12.3456 m
        // becomes 1234 and then 12.34, giving "12.34 m"; 12.3 m stays "12.3 m" because Java prints
        // the double as is.
        assertEquals((int) (metres * 100) / 100.0 + " m", ShadowToast.getTextOfLatestToast());
        // after the finger is lifted, touches pan the map again
        assertEquals(2, view.mode);
    }
}
