/*
 * Keeps icon markers tied to places and paints only those whose place is on the floor being drawn.
 * Adding or clearing asks the view to redraw, so a change shows on the next frame.
 */
package com.fenrovia.engine;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.label.IconMarker;
import com.fenrovia.engine.map.model.Projection;

import java.util.ArrayList;
import java.util.List;

/** Icons put on places; each shows on its place's floor. */
public class MarkerManager {
    private final SailsMapView view;
    /**
     * Parallel to markers: index i of both lists belongs to the same place, so add and clear must
     * always change the two together.
     */
    private final List<Region> places = new ArrayList<Region>();
    private final List<IconMarker> markers = new ArrayList<IconMarker>();

    MarkerManager(SailsMapView view) {
        this.view = view;
    }

    public void clear() {
        places.clear();
        markers.clear();
        view.invalidate();
    }

    public void add(Region place, Drawable icon) {
        places.add(place);
        // The marker takes the place's point at the time of adding; a later change to the place's
        // coordinates does not move it.
        markers.add(new IconMarker(new GeoPoint(place.getLatitude(), place.getLongitude()), icon));
        view.invalidate();
    }

    /**
     * Called from the view's onDraw with the shown floor number, inside the turned canvas, in
     * insertion order, so later markers paint over earlier ones.
     */
    void draw(Canvas canvas, Projection projection, int floor) {
        for (int i = 0; i < markers.size(); i++)
            if (places.get(i).getFloor() == floor)
                markers.get(i).draw(canvas, projection);
    }
}
