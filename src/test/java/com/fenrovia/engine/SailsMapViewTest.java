/*
 * Renders and touches a SailsMapView laid out at 400 by 600 with Robolectric's native graphics. It
 * covers pixel projection at several zooms and rotations, pin placement and clicks, how a pan
 * changes the follow modes, and a route across floors drawn on a plain bitmap. turned repeats the
 * view's rotation about the screen centre (200,300), so taps can be aimed at turned pixels. heard
 * collects every listener callback in order, and the assertions index into it.
 */
package com.fenrovia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenrovia.engine.core.geo.CoordinateCodec;
import com.fenrovia.engine.label.IconMarker;
import com.fenrovia.indoorgps.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SailsMapViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final List<Object> heard = new ArrayList<Object>();

    SailsMapView view() {
        SailsMapView view = new SailsMapView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 600);
        return view;
    }

    /**
     * Sends one event at x,y with the given down time and recycles it after dispatch.
     */
    void touch(SailsMapView view, int action, float x, float y, long downTime) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    void tap(SailsMapView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, t);
        // A down and an up at the same spot with no move make a tap.
        touch(view, MotionEvent.ACTION_UP, x, y, t);
    }

    /** The screen pixel of an unturned map pixel when the map is turned by the angle. */
    static float[] turned(Point p, double degrees) {
        // A plain 2D rotation of the point about the screen centre (200,300).
        double r = Math.toRadians(degrees);
        return new float[] { (float) (200 + (p.x - 200) * Math.cos(r) - (p.y - 300) * Math.sin(r)),
                (float) (300 + (p.x - 200) * Math.sin(r) + (p.y - 300) * Math.cos(r)) };
    }

    @Test
    public void projectionGoesToPixelsAndBackAtZoomsAndRotations() {
        SailsMapView view = view();
        GeoPoint center = new GeoPoint(0.0003, 0.0001);
        view.getMapViewPosition().setCenter(center);
        GeoPoint east = new GeoPoint(0.0003, 0.0002);
        for (byte zoom : new byte[] { 11, 16, 22 }) {
            view.getMapViewPosition().setZoomLevel(zoom);
            Point p = view.getProjection().toPixels(east, new Point());
            // east shares the centre's latitude, so it stays on the centre row.
            assertEquals(300, p.y);
            // The x offset is the difference of the encoded longitudes at this zoom, to within
            // half a pixel.
            assertEquals(200 + CoordinateCodec.encodeLongitude(0.0002, zoom) - CoordinateCodec.encodeLongitude(0.0001, zoom), p.x, 0.5);
            // The degrees of longitude per pixel for a world 256·2^zoom pixels wide, about 8.4e-8
            // at zoom 22, allowed as fromPixels' error.
            double pixel = 360 / (256 * Math.pow(2, zoom));
            GeoPoint back = view.getProjection().fromPixels(p.x, p.y);
            assertEquals(east.longitude, back.longitude, pixel);
            assertEquals(east.latitude, back.latitude, pixel);
            for (float angle : new float[] { 0, 37, 90, 180 }) {
                view.setRotationAngle(angle);
                float[] screen = turned(p, angle);
                // toPixelPosition undoes the rotation, so a turned screen point maps back to the
                // unturned pixel within 1.
                int[] unturned = view.toPixelPosition(screen[0], screen[1]);
                assertEquals(p.x, unturned[0], 1);
                assertEquals(p.y, unturned[1], 1);
            }
            // Reset so that the next zoom's toPixels compares against an unturned map.
            view.setRotationAngle(0);
        }
        // turned by 90 degrees, east of the centre shows below it
        view.getMapViewPosition().setZoomLevel((byte) 22);
        view.setRotationAngle(90);
        // Screen (200,400) is 100 below the centre. Turning map pixel (300,300) by 90 degrees
        // gives x = 200 + 100·cos90 = 200 and y = 300 + 100·sin90 = 400, so the result is 100
        // east.
        int[] below = view.toPixelPosition(200, 400);
        assertEquals(300, below[0]);
        assertEquals(300, below[1]);
    }

    @Test
    public void tapsPlaceAPinAndATapOnItsPixelReachesItsListener() {
        SailsMapView view = view();
        // Bounds with the tip at the bottom centre, which the tap on the icon below relies on.
        Drawable icon = IconMarker.bottomCenterBounds(view.getResources().getDrawable(R.drawable.parking_target));
        view.getPinMarkerManager().setOnPinMarkerClickListener(new OnPinMarkerClickListener() {
            public void onClick(IconMarker pin) { heard.add(pin); }
        });
        view.getPinMarkerManager().placePin(icon, new OnPinMarkerGenerateCallback() {
            public void onGenerated(IconMarker pin) { heard.add("made"); }
        });
        view.setRotationAngle(90);
        // The first tap after placePin makes the pin there and calls the generate callback.
        tap(view, 150, 250);
        assertEquals("made", heard.get(0));
        // placing is armed for one tap only; this one is off the pin
        tap(view, 350, 550);
        assertEquals(1, heard.size());
        // the pin's tip is on the point, its icon above it on the unturned map
        int[] at = view.toPixelPosition(150, 250);
        // Half the icon's height above the tip hits the icon's middle on the unturned map, and
        // turned converts that to the screen pixel to tap.
        float[] onIcon = turned(new Point(at[0], at[1] - icon.getIntrinsicHeight() / 2), 90);
        tap(view, onIcon[0], onIcon[1]);
        assertEquals(2, heard.size());
        assertTrue(heard.get(1) instanceof IconMarker);
    }

    @Test
    public void aPanDropsFollowPositionAndTellsTheModeListener() {
        SailsMapView view = view();
        view.setOnModeChangedListener(new LockModeListener() {
            public void onLockModeChanged(int mode) { heard.add(mode); }
        });
        // Set twice, but heard ends with two entries, the first setMode and the pan, so an
        // unchanged mode is not announced again.
        view.setMode(SailsMapView.FOLLOW_POSITION | SailsMapView.FOLLOW_ROTATION);
        view.setMode(SailsMapView.FOLLOW_POSITION | SailsMapView.FOLLOW_ROTATION);
        GeoPoint before = view.getMapViewPosition().getCenter();
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 200, 300, t);
        // A 60-pixel drag to the right.
        touch(view, MotionEvent.ACTION_MOVE, 260, 300, t);
        touch(view, MotionEvent.ACTION_UP, 260, 300, t);
        assertEquals(2, heard.size());
        // The pan clears FOLLOW_POSITION and keeps FOLLOW_ROTATION.
        assertEquals(SailsMapView.FOLLOW_ROTATION, heard.get(1));
        // the finger moved the map east, so the centre went west
        assertTrue(view.getMapViewPosition().getCenter().longitude < before.longitude);
    }

    @Test
    public void aRouteBetweenTwoPlacesIsReportedWithItsDistanceAndDrawn() throws Exception {
        // Borrows LocationEngineTest's package writer, giving it this test's temporary folder.
        LocationEngineTest fixture = new LocationEngineTest();
        fixture.tmp = tmp;
        LocationEngine engine = fixture.loadedEngine(fixture.writePackage());
        final SailsMapView view = view();
        view.setSAILSEngine(engine);
        view.loadFloorMap("F2");
        // a 40-pixel plan with a dark frame, 640 screen pixels wide at zoom 20
        Bitmap plan = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        plan.eraseColor(Color.DKGRAY);
        for (int x = 1; x < 39; x++)
            for (int y = 1; y < 39; y++)
                plan.setPixel(x, y, Color.LTGRAY);
        view.mapImage.setImage(plan);
        view.getMapViewPosition().setCenter(new GeoPoint(0.0003, 0.0001));
        view.getMapViewPosition().setZoomLevel((byte) 20);
        RoutingManager routing = view.getRoutingManager();
        routing.setTargetMarker(IconMarker.bottomCenterBounds(view.getResources().getDrawable(R.drawable.map_destination)));
        routing.setOnRoutingUpdateListener(new OnRouteListener() {
            public void onRouteFound() { view.drawPath(view.getRoutingManager().getPath()); }
            public void onRouteFailed() { heard.add("failed"); }
            public void onTotalDistanceChanged(int metres) { heard.add(metres); }
            public void onTransferDistanceChanged(int metres, int code) { heard.add(code); }
            public void onCheckPointsChanged(List<CheckPoint> checkPoints, int current) { heard.add(checkPoints.size()); heard.add(checkPoints.get(0).floor); }
            public void onArrived(Region target) { heard.add(target); }
            public void onRouteCleared() { heard.add("cleared"); }
        });
        // Routing refuses to start before both ends are set.
        assertFalse(routing.enableRouting());
        // F1's first region is Shop, at node 3, which holds the stair; F2's second is Cafe.
        routing.setStartRegion(engine.getZones("F1").get(0));
        Region cafe = engine.getZones("F2").get(1);
        routing.setTargetRegion(cafe);
        view.getMarkerManager().add(cafe, IconMarker.centerBounds(view.getResources().getDrawable(R.drawable.transfer_point)));
        assertTrue(routing.enableRouting());
        // 0.0002 degrees east on F2, scale 2: 22.26 map metres are 11 metres; 5 = stair first
        assertEquals(11, heard.get(0));
        assertEquals(5, heard.get(1));
        // Callbacks arrive in order: total distance, transfer code, check point count, then the
        // first check point's floor.
        assertEquals(2, heard.get(2));
        // the stairs lead to F2
        assertEquals("F2", heard.get(3));

        Bitmap shot = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        Point stair = view.getProjection().toPixels(new GeoPoint(0.0003, 0), new Point());
        Point mid = view.getProjection().toPixels(new GeoPoint(0.0003, 0.0001), new Point());
        // Halfway between the stair and mid on the corridor row the pixel has the route's line
        // colour.
        assertEquals(0xff35b3e5, shot.getPixel((stair.x + mid.x) / 2, mid.y));
        // 60 pixels below the corridor the plan's light grey shows through, so the line stays on
        // the corridor.
        assertEquals(Color.LTGRAY, shot.getPixel(mid.x, mid.y + 60));
        Point target = view.getProjection().toPixels(new GeoPoint(0.0003, 0.0002), new Point());
        // 20 pixels above the target a marker covers the plan, since both icons are drawn at the
        // Cafe point.
        assertTrue(Color.LTGRAY != shot.getPixel(target.x, target.y - 20));

        routing.disableRouting();
        assertEquals("cleared", heard.get(heard.size() - 1));
        view.draw(new Canvas(shot));
        // After routing is disabled and the view redrawn, the corridor shows plain plan again.
        assertEquals(Color.LTGRAY, shot.getPixel((stair.x + mid.x) / 2, mid.y));
    }
}
