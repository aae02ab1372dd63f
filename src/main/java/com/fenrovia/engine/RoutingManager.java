/*
 * Holds the start and target places and the route paint, and asks the engine for a path when
 * routing is enabled and, while the start is CURRENT_LOCATION, each time the view's location tick
 * calls update. update builds a start at the located point, measures the whole path and the
 * stretch up to the first floor change, and reports to the listener in a fixed order. Within three
 * metres of a followed start it reports arrival and then disables routing, which clears the drawn
 * route and stops the re-routing.
 */
package com.fenrovia.engine;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes between a start place, or where the user is, and a target place through the engine,
 * and tells the route listener the path, distances, check points and arrival. A route from
 * where the user is follows each new position.
 */
public class RoutingManager {
    /** The start "where the user is now". */
    public static final Region CURRENT_LOCATION = new Region();
    /** Metres to the target that count as arrived. */
    static final double ARRIVAL_METRES = 3;
    private final SailsMapView view;
    /**
     * The paint for the drawn route, returned by getPathPaint, so callers can restyle it.
     */
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Drawable startIcon;
    Drawable targetIcon;
    private OnRouteListener listener;
    /**
     * Compared by identity with CURRENT_LOCATION, so another empty Region never stands for the
     * user's position.
     */
    Region start;
    Region target;
    /**
     * Replaced rather than cleared by update and disableRouting, so a list already handed out by
     * getPath is not emptied later.
     */
    private List<GeoPoint> path = new ArrayList<GeoPoint>();
    /**
     * Set by enableRouting and cleared by disableRouting; with a CURRENT_LOCATION start it makes
     * the view re-route on every location tick.
     */
    boolean routing;

    RoutingManager(SailsMapView view, float density) {
        this.view = view;
        pathPaint.setStyle(Paint.Style.STROKE);
        // 6 dp in pixels: at density 2 the stroke is 12 px wide.
        pathPaint.setStrokeWidth(6 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setColor(0xff35b3e5);
    }

    public void setStartMarker(Drawable icon) { startIcon = icon; }

    public void setTargetMarker(Drawable icon) { targetIcon = icon; }

    public void setOnRoutingUpdateListener(OnRouteListener listener) { this.listener = listener; }

    /** A place, or CURRENT_LOCATION. */
    public void setStartRegion(Region start) { this.start = start; }

    public void setTargetRegion(Region target) { this.target = target; }

    public Paint getPathPaint() { return pathPaint; }

    /** The start place, null when none is set. */
    public Region getStartRegion() { return start; }

    /** Routes now; true when a route was found. */
    public boolean enableRouting() {
        // Set before update, so that a route from CURRENT_LOCATION that finds nothing now keeps
        // being retried on later ticks.
        routing = true;
        return update();
    }

    public void disableRouting() {
        routing = false;
        // A new empty list, not clear, so lists handed out before keep their points.
        path = new ArrayList<GeoPoint>();
        view.drawPath(null);
        if (listener != null)
            listener.onRouteCleared();
    }

    public List getPath() { return path; }

    boolean isFollowingUser() { return routing && start == CURRENT_LOCATION; }

    boolean update() {
        LocationEngine engine = view.engine;
        // Without an engine, a start or a target nothing is routed and the listener hears nothing.
        if (engine == null || start == null || target == null)
            return false;
        Region from = start;
        if (start == CURRENT_LOCATION) {
            // No position yet: returns false without calling onRouteFailed, so the next tick
            // simply tries again.
            if (!engine.isLocationReady())
                return false;
            // A stand-alone region holding only the located point and floor number, passed to the
            // engine as the start.
            from = new Region();
            from.latitude = engine.geoUtils.getLatitude();
            from.longitude = engine.geoUtils.getLongitude();
            from.floorNumber = engine.geoUtils.floor.number;
        }
        List<GeoPoint> found = engine.route(from, target);
        // A null from engine.route means no route: the path is emptied and onRouteFailed is
        // reported.
        if (found == null) {
            path = new ArrayList<GeoPoint>();
            if (listener != null)
                listener.onRouteFailed();
            return false;
        }
        path = found;
        IndoorMap building = engine.geoUtils.building;
        double total = building.pathLength(path);
        List<CheckPoint> checks = engine.getCheckPoints(path, target);
        // the way to the first change of floor, or to the target
        int end = path.size() - 1;
        // Example: floors 1, 1, 1, 2, 2 give end = 2, so the transfer stretch is points 0 to 2; a
        // single-floor path keeps end at the last index, and the stretch is the whole path.
        for (int i = 0; i < path.size() - 1; i++)
            if (path.get(i).floor != path.get(i + 1).floor) {
                end = i;
                break;
            }
        if (listener != null) {
            listener.onRouteFound();
            // Distances are rounded to whole metres, e.g. 12.5 becomes 13.
            listener.onTotalDistanceChanged((int) Math.round(total));
            // subList's end is exclusive, hence end + 1; the code sent is the type of the first
            // check point.
            listener.onTransferDistanceChanged((int) Math.round(building.pathLength(path.subList(0, end + 1))), checks.get(0).type);
            listener.onCheckPointsChanged(checks, 0);
        }
        // Arrival only applies to a start at the user's position: e.g. 2.4 m left reports
        // onArrived, then disableRouting sends onRouteCleared; update still returns true.
        if (start == CURRENT_LOCATION && total < ARRIVAL_METRES) {
            if (listener != null)
                listener.onArrived(target);
            disableRouting();
        }
        return true;
    }
}
