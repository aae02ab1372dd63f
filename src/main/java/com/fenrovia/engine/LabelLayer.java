/*
 * Builds one TextLabel per named place and draws them on a canvas turned back against the map's
 * rotation, so the text reads upright. setPlaces must run before draw shows anything. Each label
 * gets a snapshot of the labels made before it, which sets the order in which they give way. draw
 * turns the canvas about the view centre and passes the same angle on to every label.
 */
package com.fenrovia.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenrovia.engine.label.OverlayItem;
import com.fenrovia.engine.label.ScreenDensity;
import com.fenrovia.engine.label.TextLabel;
import com.fenrovia.engine.map.model.Projection;

import java.util.ArrayList;
import java.util.List;

/** The names of the shown floor's places, upright on the turned map; overlapping ones are left out. */
class LabelLayer extends OverlayItem {
    private final SailsMapView view;
    private final List<TextLabel> labels = new ArrayList<TextLabel>();
    /**
     * Fill paint for the text, centred on the label point and sized by screen density.
     */
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * White outline drawn behind the text so names stay readable over the plan.
     */
    private final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);

    LabelLayer(SailsMapView view) {
        this.view = view;
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(12 * ScreenDensity.density);
        // set copies the text paint's alignment and size, so the text must be set up first. The
        // stroke style and width added after this apply to the halo only.
        halo.set(text);
        halo.setStyle(Paint.Style.STROKE);
        halo.setStrokeWidth(3 * ScreenDensity.density);
        halo.setColor(Color.WHITE);
    }

    void setPlaces(List<Region> places) {
        labels.clear();
        for (Region place : places) {
            // Unnamed places get no label. They are also left out of every later label's
            // neighbours.
            if (place.getName() == null)
                continue;
            TextLabel label = new TextLabel(new GeoPoint(place.getLatitude(), place.getLongitude()), place.getName(), text, halo);
            // a label gives way to those drawn before it
            label.neighbors = new ArrayList<TextLabel>(labels);
            labels.add(label);
        }
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        // save and restore keep the turn from reaching anything drawn on this canvas after the
        // labels.
        canvas.save();
        // Turning by minus the map angle about the view centre undoes the map's rotation, and the
        // labels get the same centre and angle to place their points.
        canvas.rotate(-view.getRotationAngle(), x, y);
        for (TextLabel label : labels)
            label.draw(projection, view.getMapViewPosition().getZoomLevel(), canvas, projection.getTopLeft(), x, y, view.getRotationAngle());
        canvas.restore();
    }
}
