/*
 * Custom Android View that draws a floor of the engine's building and handles touch. onDraw paints
 * the draft renderer in screen axes, then, inside a canvas turned about the centre, the plan
 * picture, overlays, the route's parts on this floor, markers, pins and the locator. resumeMap
 * posts a LocationTick to a main-thread handler while an engine is set, and onLocationTick applies
 * the mode bits (centre, heading, floor) and re-routes a route that starts at the user. Touches go
 * to scale, turn and gesture handling; a manual pan or turn clears the matching follow bit through
 * setMode, which tells the mode listener.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenrovia.engine.core.geo.CoordinateCodec;
import com.fenrovia.engine.label.IconMarker;
import com.fenrovia.engine.label.OverlayItem;
import com.fenrovia.engine.label.ScreenDensity;
import com.fenrovia.engine.map.model.Projection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The indoor map: a floor of the engine's building with its plan picture, overlays, route, pins
 * and the user's position, in Web-Mercator pixels turned by the rotation angle about the view
 * centre. One finger pans, two pinch to zoom and turn; taps and long presses reach onMapClick
 * and onMapLongClick with unturned pixels.
 */
public class SailsMapView extends View {
    /**
     * Modes are bit flags joined with |, 0 meaning none; e.g. FOLLOW_POSITION |
     * MODE_LOCATION_TRACKING = 5 keeps the centre on the user and changes floors with them.
     */
    public static final int MODE_GENERAL = 0;
    /** The centre follows the user. */
    public static final int FOLLOW_POSITION = 1;
    /** The map turns with the user's heading. */
    public static final int FOLLOW_ROTATION = 2;
    /** The shown floor follows the floor located on. */
    public static final int MODE_LOCATION_TRACKING = 4;

    public final ImageLayer mapImage = new ImageLayer();
    /**
     * Bound to the main looper, so posted ticks and animations run on the UI thread, where
     * invalidate and view changes are allowed.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until setSAILSEngine; most methods test it before reading the position or the building.
     */
    LocationEngine engine;
    private final MapViewPosition position = new MapViewPosition(this);
    private final MapZoomControls zoomControls = new MapZoomControls();
    private final Projection projection = new Projection(this);
    private final RoutingManager routingManager;
    private final MarkerManager markerManager = new MarkerManager(this);
    private final PinMarkerManager pinMarkerManager = new PinMarkerManager(this);
    private final FloorMapRenderer renderer = new FloorMapRenderer();
    private final LabelLayer labels;
    /**
     * Untyped, but onDraw casts every entry to OverlayItem, so anything else added fails at draw
     * time.
     */
    private final List overlays = new ArrayList();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private final LocationTick tick = new LocationTick(this);
    private final MapAnimation animation = new MapAnimation(this);
    /**
     * Null when no engine is set or the named floor is not in the building; floorNumber() then
     * gives Integer.MIN_VALUE, and floor-bound items are drawn only on that number.
     */
    private Floor browsedFloor;
    /**
     * setFloorName can set this without loading, so it may name a floor while browsedFloor stays
     * null.
     */
    private String browsedFloorName;
    /**
     * Degrees passed to Canvas.rotate about the view centre, positive clockwise on screen.
     */
    private float rotationAngle;
    private int mode;
    private LockModeListener modeListener;
    private OnRegionClickListener regionClickListener;
    private OnRegionLongClickListener regionLongClickListener;
    private OnFloorChangedListener floorListener;
    private RotationChangeListener rotationListener;
    private Bitmap locatorCircle;
    private Bitmap locatorArrow;
    private Paint locatorPaint;
    private boolean locatorVisible;
    private List<GeoPoint> routePath;
    /**
     * NaN means no two-finger turn is under way, so the next two-finger event starts a fresh
     * count.
     */
    private float lastAngle = Float.NaN;
    /**
     * Degrees turned in the current two-finger gesture, used to hold turning back until it passes
     * 10.
     */
    private float turned;

    public SailsMapView(Context context) {
        this(context, null);
    }

    public SailsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density goes into a static shared by every user of ScreenDensity; it must be set before
        // the route paint below reads it.
        ScreenDensity.density = getResources().getDisplayMetrics().density;
        routingManager = new RoutingManager(this, ScreenDensity.density);
        labels = new LabelLayer(this);
        gestures = new GestureDetector(context, new MapGestureListener(this));
        scaling = new ScaleGestureDetector(context, new MapScaleListener(this));
    }

    /** Vertical offset of the map's centre, set by the full-screen toggle. */
    public static class ViewState {
        public double offset;
    }

    public final ViewState viewState = new ViewState();

    public void enterFullscreen() { setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN); }

    public void exitFullscreen() { setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); }

    /** The engine gives the building, the position and heading, and the routes. */
    public void setSAILSEngine(LocationEngine engine) {
        this.engine = engine;
        // Restarts the location tick now that there is an engine to read.
        resumeMap();
    }

    public MapViewPosition getMapViewPosition() { return position; }

    public Projection getProjection() { return projection; }

    public MapZoomControls getMapZoomControls() { return zoomControls; }

    public RoutingManager getRoutingManager() { return routingManager; }

    public MarkerManager getMarkerManager() { return markerManager; }

    public PinMarkerManager getPinMarkerManager() { return pinMarkerManager; }

    // ---- floors

    /** Shows a floor of the engine's building: its plan picture and its place names. */
    public void loadFloorMap(String name) {
        // The before callback gets the requested name before anything changes, even if no floor
        // turns out to match.
        if (floorListener != null)
            floorListener.onFloorChangedBefore(name);
        browsedFloorName = name;
        // Reset first, so a name not in the building leaves no floor and no picture rather than
        // the previous floor's.
        browsedFloor = null;
        mapImage.clearImage();
        // The loop does not stop at a match, so if several floors share the name, the last one
        // wins.
        if (engine != null)
            for (Object o : engine.geoUtils.building.floors)
                if (((Floor) o).name.equals(name))
                    browsedFloor = (Floor) o;
        if (browsedFloor != null) {
            // A missing file leaves the picture cleared; decodeFile returns null when it cannot
            // decode the file.
            if (browsedFloor.imageFile != null && browsedFloor.imageFile.exists())
                mapImage.setImage(BitmapFactory.decodeFile(browsedFloor.imageFile.getPath()));
            // Place names are replaced only when the floor is found; a name with no floor leaves
            // the last loaded names.
            labels.setPlaces(browsedFloor.regions);
        }
        invalidate();
        if (floorListener != null)
            floorListener.onFloorChangedAfter(name);
    }

    public String getCurrentBrowseFloorName() { return browsedFloorName; }

    /** Names the shown floor without loading it; the screen gives the picture. */
    public void setFloorName(String name) { browsedFloorName = name; }

    public void setDraftMap(int rawMap, int rawTheme) {
        try {
            // The draft map and its theme come from raw resources; on a read failure the renderer
            // is emptied instead.
            renderer.load(getResources().openRawResource(rawMap), getResources().openRawResource(rawTheme));
        } catch (IOException e) {
            renderer.clear();
        }
        invalidate();
    }

    public void saveDraft(File mapFile, File themeFile) {
        try {
            renderer.save(mapFile, themeFile);
        } catch (IOException e) {
            // A failed save is only logged; the caller is not told.
            Log.w("SailsMapView", "draft not saved", e);
        }
    }

    public void clearMap() {
        renderer.clear();
        invalidate();
    }

    /** Zooms and centres so the shown floor's places and picture fill the view. */
    public void autoFitMap() {
        // Gathers every place centre and outline vertex of the shown floor, plus two opposite
        // picture corners, into one bounding box.
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        if (browsedFloor != null)
            for (Region c : browsedFloor.regions) {
                points.add(new GeoPoint(c.getLatitude(), c.getLongitude()));
                points.addAll(c.outline);
            }
        if (mapImage.hasImage()) {
            points.add(mapImage.corner(0, 0));
            points.add(mapImage.corner(1, 1));
        }
        // Nothing to fit, or no layout yet (width 0): the view is left as it was.
        if (points.isEmpty() || getWidth() == 0)
            return;
        double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
        for (GeoPoint p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLon = Math.min(minLon, p.longitude);
            maxLon = Math.max(maxLon, p.longitude);
        }
        // Starts at the deepest allowed zoom and steps out one level at a time until the box fits
        // both ways or min is reached. Example with spans halving per level: a box 600 pixels wide
        // at zoom 20 and density 2 needs 1200 > 1080 in a 1080 px view, so zoom 19 is taken (300 ×
        // 2 = 600).
        byte zoom = zoomControls.max;
        // Latitude is subtracted the other way because Mercator pixel y grows southward, so the
        // northern edge has the smaller y.
        while (zoom > zoomControls.min
                && ((CoordinateCodec.encodeLongitude(maxLon, zoom) - CoordinateCodec.encodeLongitude(minLon, zoom)) * ScreenDensity.density > getWidth()
                || (CoordinateCodec.encodeLatitude(minLat, zoom) - CoordinateCodec.encodeLatitude(maxLat, zoom)) * ScreenDensity.density > getHeight()))
            zoom--;
        // The centre is the box midpoint in degrees, which in Mercator can sit slightly off the
        // pixel middle of tall boxes.
        position.setCenter(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
        position.setZoomLevel(zoom);
    }

    /** A floor is named and the view has its size. */
    public boolean isReady() { return browsedFloorName != null && getWidth() > 0; }

    public void pauseMap() {
        // Stops both posted runnables; resumeMap restarts only the tick.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(animation);
    }

    public void resumeMap() {
        // Removes before posting, so repeated calls never queue two ticks.
        handler.removeCallbacks(tick);
        if (engine != null)
            handler.post(tick);
    }

    // ---- position, zoom, rotation

    /** A touch point of the turned view as a pixel of the unturned map. */
    public int[] toPixelPosition(float x, float y) {
        // Turns the touch point by minus the view angle about the centre, undoing the canvas turn.
        // Example: at 90 degrees in a 100 × 100 view, touch (100, 50) maps to (50, 0), the top
        // middle of the unturned map.
        double r = Math.toRadians(-rotationAngle);
        double dx = x - getWidth() / 2.0;
        double dy = y - getHeight() / 2.0;
        return new int[] { (int) Math.round(getWidth() / 2.0 + dx * Math.cos(r) - dy * Math.sin(r)),
                (int) Math.round(getHeight() / 2.0 + dx * Math.sin(r) + dy * Math.cos(r)) };
    }

    public void zoomIn() { position.setZoomLevel((byte) (position.getZoomLevel() + 1)); }

    public void zoomOut() { position.setZoomLevel((byte) (position.getZoomLevel() - 1)); }

    public void setAnimationToZoom(byte zoom) {
        // Each of these setters fills one target of the shared MapAnimation and starts it.
        animation.zoom = zoom;
        animation.start();
    }

    public void setAnimationMoveMapTo(GeoPoint center) {
        animation.center = center;
        animation.start();
    }

    public float getRotationAngle() { return rotationAngle; }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        // The rotation listener is told on every call, even when the angle is unchanged.
        if (rotationListener != null)
            rotationListener.onRotationChanged();
        invalidate();
    }

    public void setAnimatingToRotationAngle(float angle) {
        animation.rotation = angle;
        animation.start();
    }

    public void moveToCurrentLocation() {
        // Only with a fix; it does not change floors, so it may centre on a point of a floor that
        // is not shown.
        if (engine != null && engine.isLocationReady())
            position.setCenter(location());
    }

    private GeoPoint location() {
        return new GeoPoint(engine.geoUtils.getLatitude(), engine.geoUtils.getLongitude());
    }

    /** A finger moved the view by (dx, dy) screen pixels: the map stops following the user. */
    void pan(float dx, float dy) {
        // Clears only FOLLOW_POSITION; setMode tells the mode listener if that changed the mode.
        setMode(mode & ~FOLLOW_POSITION);
        // The finger move is turned back by the view angle into unturned axes and divided by
        // density to get encoded map pixels, which are added to the centre's encoded position at
        // the current zoom. Example: at angle 0 and density 2, a 20 px move shifts the centre 10
        // map pixels.
        double r = Math.toRadians(-rotationAngle);
        double ux = (dx * Math.cos(r) - dy * Math.sin(r)) / ScreenDensity.density;
        double uy = (dx * Math.sin(r) + dy * Math.cos(r)) / ScreenDensity.density;
        byte zoom = position.getZoomLevel();
        GeoPoint c = position.getCenter();
        position.setCenter(new GeoPoint(CoordinateCodec.decodeLatitude(CoordinateCodec.encodeLatitude(c.latitude, zoom) + uy, zoom),
                CoordinateCodec.decodeLongitude(CoordinateCodec.encodeLongitude(c.longitude, zoom) + ux, zoom)));
    }

    // ---- modes

    public int getMode() { return mode; }

    public void setMode(int mode) {
        // The listener fires only on a real change, but centring on the user happens on every call
        // that keeps FOLLOW_POSITION set.
        boolean changed = mode != this.mode;
        this.mode = mode;
        // Centres only when the shown floor is the located one; otherwise the next tick on a
        // matching floor does it.
        if ((mode & FOLLOW_POSITION) != 0 && isOnLocatedFloor())
            position.setCenter(location());
        if (changed && modeListener != null)
            modeListener.onLockModeChanged(mode);
    }

    public void setOnModeChangedListener(LockModeListener listener) { modeListener = listener; }

    public boolean isCenterLocked() { return (mode & FOLLOW_POSITION) != 0; }

    public void lockCenter() { setMode(mode | FOLLOW_POSITION); }

    /** The floor shown is the floor the user is located on. */
    public boolean isOnLocatedFloor() {
        // Needs a fix and compares floor names; a null shown name never matches.
        return engine != null && engine.isLocationReady() && engine.getCurrentFloor().equals(browsedFloorName);
    }

    public void goToLocatedFloor() {
        if (engine != null && engine.isLocationReady())
            loadFloorMap(engine.getCurrentFloor());
    }

    void onLocationTick() {
        // Before a fix nothing moves and no redraw is asked for.
        if (engine == null || !engine.isLocationReady())
            return;
        // The floor change comes first, so the isOnLocatedFloor test below already sees the new
        // floor.
        if ((mode & MODE_LOCATION_TRACKING) != 0 && !engine.getCurrentFloor().equals(browsedFloorName))
            loadFloorMap(engine.getCurrentFloor());
        if (isOnLocatedFloor()) {
            if ((mode & FOLLOW_POSITION) != 0)
                position.setCenter(location());
            // Negated heading turns the map so the user's heading points up: heading 30 gives -30,
            // and onDraw then turns the arrow +30, leaving it upright.
            if ((mode & FOLLOW_ROTATION) != 0)
                setRotationAngle((float) -engine.geoUtils.getHeading());
        }
        // Re-routes on every tick while following the user, whichever floor is shown.
        if (routingManager.isFollowingUser())
            routingManager.update();
        invalidate();
    }

    // ---- locator

    /** The user's position: a circle, and an arrow turned to the heading; paint may be null. */
    public void setLocatorMarker(int circleRes, int arrowRes, Paint paint, int sizeDp) {
        // dp to pixels with rounding: 24 dp at density 1.5 gives 36 + 0.5 = 36.5, cast down to 36.
        int size = (int) (sizeDp * ScreenDensity.density + 0.5f);
        locatorCircle = bitmap(getResources().getDrawable(circleRes), size);
        locatorArrow = bitmap(getResources().getDrawable(arrowRes), size);
        locatorPaint = paint;
    }

    private static Bitmap bitmap(Drawable d, int size) {
        // Renders the drawable once into a square bitmap, so onDraw only copies pixels.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, size, size);
        d.draw(new Canvas(b));
        return b;
    }

    public void setLocatorMarkerVisible(boolean visible) {
        locatorVisible = visible;
        invalidate();
    }

    // ---- overlays

    /** Drawn in list order over the plan picture and under the route, pins and locator. */
    public List getOverlays() { return overlays; }

    /** Puts the view's own layer, the place names, at this point of the overlays. */
    public void initLayers() { overlays.add(labels); }

    /**
     * postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
     */
    public void refreshOverlays() { postInvalidate(); }

    /** The route to draw (points with their floor numbers); null draws none. */
    public void drawPath(List route) {
        // The list is kept, not copied, so later changes to it show on the next redraw.
        routePath = route;
        invalidate();
    }

    public void setViewChangedCallback(RotationChangeListener listener) { rotationListener = listener; }

    /**
     * Integer.MIN_VALUE when no floor is loaded, so markers, pins and route points match only a
     * floor with that number.
     */
    private int floorNumber() { return browsedFloor == null ? Integer.MIN_VALUE : browsedFloor.number; }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draft renderer draws before the turn, in screen axes.
        renderer.draw(canvas);
        // save and restore bracket the map turn and the arrow's extra turn, so both end with this
        // frame.
        canvas.save();
        canvas.rotate(rotationAngle, getWidth() / 2f, getHeight() / 2f);
        mapImage.draw(canvas, projection);
        for (int i = 0; i < overlays.size(); i++)
            ((OverlayItem) overlays.get(i)).draw(canvas, projection);
        drawRoute(canvas);
        markerManager.draw(canvas, projection, floorNumber());
        pinMarkerManager.draw(canvas, projection, floorNumber());
        // The locator is drawn only when it is enabled, its bitmaps exist and the user is on the
        // shown floor.
        if (locatorVisible && locatorCircle != null && isOnLocatedFloor()) {
            Point p = projection.toPixels(location(), new Point());
            canvas.drawBitmap(locatorCircle, p.x - locatorCircle.getWidth() / 2f, p.y - locatorCircle.getHeight() / 2f, locatorPaint);
            // Adds the heading about the user's point on top of the map turn, so only the arrow
            // follows the heading, not the circle.
            canvas.rotate((float) engine.geoUtils.getHeading(), p.x, p.y);
            canvas.drawBitmap(locatorArrow, p.x - locatorArrow.getWidth() / 2f, p.y - locatorArrow.getHeight() / 2f, locatorPaint);
        }
        canvas.restore();
    }

    /** The parts of the route on the shown floor, the target icon at its end, and the start icon of a place. */
    private void drawRoute(Canvas canvas) {
        if (routePath == null || routePath.isEmpty())
            return;
        Path line = new Path();
        Point p = new Point();
        for (int i = 0; i < routePath.size(); i++) {
            GeoPoint g = routePath.get(i);
            // Points on other floors are skipped; a segment joins two points only when both are on
            // this floor, so leaving the floor and coming back starts a new subpath.
            if (g.floor != floorNumber())
                continue;
            projection.toPixels(g, p);
            if (i > 0 && routePath.get(i - 1).floor == g.floor)
                line.lineTo(p.x, p.y);
            else
                line.moveTo(p.x, p.y);
        }
        canvas.drawPath(line, routingManager.getPathPaint());
        // The last point of the whole route, so the target icon shows only on the target's floor.
        GeoPoint end = routePath.get(routePath.size() - 1);
        if (routingManager.targetIcon != null && end.floor == floorNumber())
            new IconMarker(end, routingManager.targetIcon).draw(canvas, projection);
        GeoPoint start = routePath.get(0);
        // The start icon is left out for CURRENT_LOCATION routes; the locator marks that point.
        if (routingManager.startIcon != null && routingManager.start != RoutingManager.CURRENT_LOCATION && start.floor == floorNumber())
            new IconMarker(start, routingManager.startIcon).draw(canvas, projection);
    }

    // ---- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector, then to two-finger turning, then to the gesture
        // detector; returning true keeps the whole gesture coming to this view.
        scaling.onTouchEvent(event);
        // Any other pointer count ends a turn, so the next two-finger event counts from zero.
        if (event.getPointerCount() == 2)
            turn(event);
        else
            lastAngle = Float.NaN;
        gestures.onTouchEvent(event);
        return true;
    }

    /** Two fingers turn the map once they have turned 10 degrees; the map stops following the heading. */
    private void turn(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the line from finger 0 to finger 1.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (Float.isNaN(lastAngle)) {
            turned = 0;
        } else {
            // Wraps the change into -180 to 180 so crossing the ±180 line does not jump: 170 to
            // -170 gives ((-340 % 360) + 540) % 360 - 180 = 20.
            float delta = ((angle - lastAngle) % 360 + 540) % 360 - 180;
            turned += delta;
            // Below 10 degrees nothing turns, and those first degrees are never applied; after
            // that each event's change is applied as it comes, and the heading lock is dropped.
            if (Math.abs(turned) > 10) {
                setMode(mode & ~FOLLOW_ROTATION);
                setRotationAngle(rotationAngle + delta);
            }
        }
        lastAngle = angle;
    }

    /** A tap at an unturned map pixel: an armed or tapped pin, else the places there. */
    public void onMapClick(int x, int y) {
        // Pins get the tap first: an armed placement or a pin hit ends the handling, so such a tap
        // never reaches places.
        if (pinMarkerManager.onTap(x, y, floorNumber()))
            return;
        List hits = regionsAt(x, y);
        if (!hits.isEmpty() && regionClickListener != null)
            regionClickListener.onClick(hits);
    }

    protected void onMapLongClick(int x, int y) {
        // Long presses ignore pins and go straight to the place hit test.
        List hits = regionsAt(x, y);
        if (!hits.isEmpty() && regionLongClickListener != null)
            regionLongClickListener.onLongClick(hits);
    }

    /** The places of the shown floor whose outline holds the pixel or whose point is within 24 dp. */
    private List regionsAt(int x, int y) {
        List<Region> hits = new ArrayList<Region>();
        if (browsedFloor == null)
            return hits;
        // One conversion of the tap to a map point serves the outline test of every place.
        GeoPoint g = projection.fromPixels(x, y);
        // 24 dp in pixels, e.g. 48 at density 2; distances in unturned map pixels match the
        // screen, since a turn keeps lengths.
        float reach = 24 * ScreenDensity.density;
        Point p = new Point();
        for (Region c : browsedFloor.regions) {
            projection.toPixels(new GeoPoint(c.getLatitude(), c.getLongitude()), p);
            // A place hits if its outline contains the tap or its centre lies within reach;
            // results follow the order of the floor's place list.
            if (c.covers(g.latitude, g.longitude) || Math.hypot(p.x - x, p.y - y) <= reach)
                hits.add(c);
        }
        return hits;
    }

    public void setOnRegionClickListener(OnRegionClickListener listener) { regionClickListener = listener; }

    public void setOnRegionLongClickListener(OnRegionLongClickListener listener) { regionLongClickListener = listener; }

    public void setOnFloorChangedListener(OnFloorChangedListener listener) { floorListener = listener; }
}
