/*
 * Stores user-placed pins with the floor each was made on, and takes the view's taps. placePin
 * arms one placement, and the next tap creates a pin at that point and consumes the tap; otherwise
 * a tap on a pin of the same floor is reported to the click listener. draw paints the pins of one
 * floor in insertion order, so the newest lies on top, which is why hit testing walks the list
 * backwards.
 */
package com.fenrovia.engine;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.label.IconMarker;
import com.fenrovia.engine.map.model.Projection;

import java.util.ArrayList;
import java.util.List;

/** Pins the user puts on the map: placePin arms the next tap to make one there. */
public class PinMarkerManager {
    private final SailsMapView view;
    private final List<IconMarker> pins = new ArrayList<IconMarker>();
    /**
     * Parallel to pins: floors.get(i) is the floor number pin i was made on; both lists only ever
     * grow together in onTap.
     */
    private final List<Integer> floors = new ArrayList<Integer>();
    private OnPinMarkerClickListener clickListener;
    private Drawable pendingIcon;
    private OnPinMarkerGenerateCallback pendingCallback;

    PinMarkerManager(SailsMapView view) {
        this.view = view;
    }

    public void setOnPinMarkerClickListener(OnPinMarkerClickListener listener) { clickListener = listener; }

    public void placePin(Drawable icon, OnPinMarkerGenerateCallback callback) {
        // Only arms; it replaces any earlier armed icon and callback, and a null icon leaves
        // nothing armed, because onTap tests the icon.
        pendingIcon = icon;
        pendingCallback = callback;
    }

    /** Makes the armed pin, or tells of the pin tapped; false when the tap is not for pins. */
    boolean onTap(int x, int y, int floor) {
        Projection projection = view.getProjection();
        if (pendingIcon != null) {
            // x and y are unturned map pixels, as onMapClick passes them, so fromPixels needs no
            // rotation here.
            IconMarker pin = new IconMarker(projection.fromPixels(x, y), pendingIcon);
            pins.add(pin);
            floors.add(floor);
            // Disarms so the next tap behaves normally; the callback field is not cleared, but it
            // is only reached again once a new icon is armed.
            pendingIcon = null;
            view.invalidate();
            if (pendingCallback != null)
                pendingCallback.onGenerated(pin);
            return true;
        }
        // Newest to oldest, so where pins overlap, the one drawn last wins; the Integer floor
        // unboxes, so the floor test compares values.
        for (int i = pins.size() - 1; i >= 0; i--)
            if (floors.get(i) == floor && pins.get(i).hitTest(projection, x, y)) {
                if (clickListener != null)
                    clickListener.onClick(pins.get(i));
                return true;
            }
        // Not a pin tap: onMapClick goes on to hit-test places.
        return false;
    }

    void draw(Canvas canvas, Projection projection, int floor) {
        for (int i = 0; i < pins.size(); i++)
            if (floors.get(i) == floor)
                pins.get(i).draw(canvas, projection);
    }
}
