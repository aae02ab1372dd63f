/*
 * Map view subclass that lets the user drag a start marker and a stop marker to measure a
 * distance. initMarkers must run first: it creates both markers and the line joining them and adds
 * them to a marker layer that the other methods work on. onTouchEvent picks up a marker on
 * ACTION_DOWN and moves it on each event while mode is 0 or 1. It snaps the marker to a nearby
 * floor-path point, shows the distance in metres in a toast shared through the activity, and
 * redraws the line. In mode 2 touches go to the map and visibility changes go to the listener;
 * clicks are forwarded to the owning BaseActivity.
 */
package com.fenrovia.measure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.RankingContext;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.label.LineOverlay;
import com.fenrovia.engine.label.Marker;
import com.fenrovia.engine.label.OverlayLayer;
import com.fenrovia.indoorgps.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class MeasureOverlay extends SailsMapView {
  BaseActivity activity = null;
  public Marker startMarker;
  public Marker stopMarker;
  private LineOverlay pathOverlay;
  /**
   * 0 drags the start marker, 1 drags the stop marker, and 2 lets the map handle touches.
   */
  public int mode = 2;

  OverlayLayer markerLayer = new OverlayLayer();
  List overlayItems = this.markerLayer.getItems();
  private boolean overlayEnabled = true;
  public int anchorX = 0;
  public int anchorY = 0;

  private boolean wasPressed = false;
  private int[] screenPos = new int[2];
  private long lastTouchTime = 0L;
  MarkerVisibleListener visibilityListener = null;
  /**
   * Last result of isRouteInView seen after a touch, used so that only changes are reported.
   */
  boolean lastVisible = false;
  /**
   * Fifty dp in pixels, computed during construction after the superclass constructor has set the
   * Context.
   */
  final int markerOffset = dpToPx(50);

  public Bitmap loadBitmap(Context context, int id)
  {
    // Sample size 1 decodes the resource at full resolution.
    BitmapFactory.Options options = decodeOptions(1);
    InputStream stream = context.getResources().openRawResource(id);
    Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
    try {
      // The stream is closed once decoding is done; a failure to close is only printed.
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public BitmapFactory.Options decodeOptions(int samplesize)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // For inSampleSize N, Android keeps every Nth pixel per side, so 2 gives half the width and
    // height.
    options.inSampleSize = samplesize;
    return options;
  }

  int dpToPx(int dp) {
    float density = getContext().getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to nearest: density 2.625 and 50 dp give 131.75, so 131
    // px.
    return (int)(density * dp + 0.5F);
  }

  @Override
  public void onMapClick(int x, int y) {
    activity.onMapClick(x, y);
  }

  @Override
  protected void onMapLongClick(int x, int y) {
    activity.onMapLongClick(x, y);
  }

  public MeasureOverlay(Context context)
  {
    super(context, null);
    // The Context must be a BaseActivity, or this cast throws ClassCastException.
    this.activity = ((BaseActivity)context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int[] touchPixel = toPixelPosition(event.getX(), event.getY());
    // The dragged marker is drawn above the finger, so positions are taken with this offset.
    int[] offsetPixel = toPixelPosition(event.getX(), event.getY() - this.markerOffset);

    // Markers can be picked up only in this activity state.
    if ((!this.activity.isRecording()) && (this.activity.getAppMode() == 0)) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        Point point = new Point();
        getProjection().toPixels(this.stopMarker.geoPoint, point);
        // A squared pixel distance under 625 means within 25 px; the stop marker is tested first
        // and wins when both markers are that close.
        if ((point.x - touchPixel[0]) * (point.x - touchPixel[0]) + (point.y - touchPixel[1]) * (point.y - touchPixel[1]) < 625) {
          // A longitude of 1.0 is the value initMarkers and resetMarkers give, so a marker left
          // there cannot be picked up.
          if ((this.stopMarker.geoPoint.longitude != 1.0D))
            this.mode = 1;
        }
        else {
          getProjection().toPixels(this.startMarker.geoPoint, point);
          if (((point.x - touchPixel[0]) * (point.x - touchPixel[0]) + (point.y - touchPixel[1]) * (point.y - touchPixel[1]) < 625) && 
            (this.startMarker.geoPoint.longitude != 1.0D))
            this.mode = 0;
        }
      }
      else if (event.getAction() == MotionEvent.ACTION_UP) {
        // Lifting the finger ends the drag, and this same event then falls through to the default
        // branch.
        this.mode = 2;
      }
    }
    switch (this.mode) {
    case 0:
      // The marker first follows the finger, raised by markerOffset, before any snapping.
      this.startMarker.setGeoPoint(getProjection().fromPixels(offsetPixel[0], offsetPixel[1]));
      int shortest_dist = Integer.MAX_VALUE;
      GeoPoint shortest_c = null;

      // Snap to the nearest path point when the marker is released close enough to one.
      for (Iterator i = this.activity.geoUtils.floor.paths.iterator(); i.hasNext(); ) {
        List<RankingContext> l = (List<RankingContext>)i.next();
        for (RankingContext point : l) {
          GeoPoint candidate = new GeoPoint(point.latitude, point.longitude);
          Point temp_c = new Point();
          getProjection().toPixels(candidate, temp_c);

          int cdist = (temp_c.x - offsetPixel[0]) * (temp_c.x - offsetPixel[0]) + (temp_c.y - offsetPixel[1]) * (temp_c.y - offsetPixel[1]);
          // Compares squared distances, avoiding square roots, and keeps the nearest path point at
          // nonzero distance across every path list.
          if ((cdist > 0) && (cdist < shortest_dist)) {
            shortest_dist = cdist;
            shortest_c = candidate;
          }
        }
      }

      // Snaps only within 10 px (squared 100); with no path points, shortest_dist stays at
      // Integer.MAX_VALUE and nothing snaps.
      if (shortest_dist < 100) {
        this.startMarker.setGeoPoint(shortest_c);
      }

      Double distin_meter = this.activity.geoUtils.distanceInMeters(this.startMarker.getGeoPoint().latitude, this.startMarker.getGeoPoint().longitude, this.stopMarker.getGeoPoint().latitude, this.stopMarker.getGeoPoint().longitude);
      int tempdis_int = (int)(distin_meter.doubleValue() * 100.0D);
      // Truncates to whole centimetres instead of rounding: 12.3456 m becomes 1234, then 12.34,
      // shown as "12.34 m".
      Double display_dist = Double.valueOf(tempdis_int / 100.0D);
      String display_dist_s = Double.toString(display_dist.doubleValue()) + " m";
      if (this.activity.toast == null) {
        // One toast is reused, so repeated moves update its text instead of stacking toasts.
        this.activity.toast = Toast.makeText(this.activity, display_dist_s, Toast.LENGTH_SHORT);
        this.activity.toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
      } else {
        this.activity.toast.setText(display_dist_s);
      }
      this.activity.toast.show();
      break;
    // Same steps as the start-marker case, applied to the stop marker.
    case 1:
      this.stopMarker.setGeoPoint(getProjection().fromPixels(offsetPixel[0], offsetPixel[1]));
      shortest_dist = Integer.MAX_VALUE;
      shortest_c = null;

      for (Iterator i = this.activity.geoUtils.floor.paths.iterator(); i.hasNext(); ) {
        List<RankingContext> l = (List<RankingContext>)i.next();
        for (RankingContext point : l) {
          GeoPoint candidate = new GeoPoint(point.latitude, point.longitude);
          Point temp_c = new Point();
          getProjection().toPixels(candidate, temp_c);

          int cdist = (temp_c.x - offsetPixel[0]) * (temp_c.x - offsetPixel[0]) + (temp_c.y - offsetPixel[1]) * (temp_c.y - offsetPixel[1]);
          if ((cdist > 0) && (cdist < shortest_dist)) {
            shortest_dist = cdist;
            shortest_c = candidate;
          }
        }
      }

      if (shortest_dist < 100) {
        this.stopMarker.setGeoPoint(shortest_c);
      }

      distin_meter = this.activity.geoUtils.distanceInMeters(this.startMarker.getGeoPoint().latitude, this.startMarker.getGeoPoint().longitude, this.stopMarker.getGeoPoint().latitude, this.stopMarker.getGeoPoint().longitude);
      tempdis_int = (int)(distin_meter.doubleValue() * 100.0D);
      display_dist = Double.valueOf(tempdis_int / 100.0D);
      display_dist_s = Double.toString(display_dist.doubleValue()) + " m";
      if (this.activity.toast == null) {
        this.activity.toast = Toast.makeText(this.activity, display_dist_s, Toast.LENGTH_SHORT);
        this.activity.toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
      } else {
        this.activity.toast.setText(display_dist_s);
      }
      this.activity.toast.show();
      break;
    default:
      // The map gets the event first; visibility is rechecked only on down and up, not on each
      // move.
      super.onTouchEvent(event);
      if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_DOWN)) {
        boolean visible = isRouteInView();
        if (visible != this.lastVisible) {
          this.lastVisible = visible;
          if (this.visibilityListener != null) {
            this.visibilityListener.onVisibleChanged();
          }
        }
      }
      // Returning here skips the distance and line update below, which applies only while a marker
      // moves.
      return true;
    }

    double dis_in_map = GeoUtils.distance(this.startMarker.getGeoPoint().latitude, this.startMarker.getGeoPoint().longitude, this.stopMarker.getGeoPoint().latitude, this.stopMarker.getGeoPoint().longitude);
    // Both markers receive the same map-space distance.
    this.startMarker.setMapDistance((float)dis_in_map);
    this.stopMarker.setMapDistance((float)dis_in_map);

    // Keeps the ends of the connecting line on the markers' new positions before redrawing.
    this.pathOverlay.setPoints(this.startMarker.geoPoint, this.stopMarker.geoPoint);
    invalidate();
    return true;
  }

  public void setMarkerOverlayEnabled(boolean enabled) {
    if (enabled) {
      // Checking for the start marker avoids adding the three items twice; disabling clears the
      // whole list, including any other items in the layer.
      if (!this.overlayItems.contains(this.startMarker)) {
        this.overlayItems.add(this.pathOverlay);
        this.overlayItems.add(this.startMarker);
        this.overlayItems.add(this.stopMarker);
      }
    }
    else
      this.overlayItems.clear();
  }

  public void setMarkerVisibleChangedListener(MarkerVisibleListener listener)
  {
    this.visibilityListener = listener;
  }

  public boolean isRouteInView()
  {
    double tempMaxB;
    double tempMinB;
    // Min and max are taken per axis so the box is valid whichever marker lies further north or
    // east.
    if (this.startMarker.geoPoint.longitude > this.stopMarker.geoPoint.longitude) {
      tempMaxB = this.startMarker.geoPoint.longitude;
      tempMinB = this.stopMarker.geoPoint.longitude;
    } else {
      tempMinB = this.startMarker.geoPoint.longitude;
      tempMaxB = this.stopMarker.geoPoint.longitude;
    }

    double tempMaxA;
    double tempMinA;
    if (this.startMarker.geoPoint.latitude > this.stopMarker.geoPoint.latitude) {
      tempMaxA = this.startMarker.geoPoint.latitude;
      tempMinA = this.stopMarker.geoPoint.latitude;
    } else {
      tempMinA = this.startMarker.geoPoint.latitude;
      tempMaxA = this.stopMarker.geoPoint.latitude;
    }

    BoundingBox rect = new BoundingBox(tempMinA, tempMinB, tempMaxA, tempMaxB);
    // True when the markers' box overlaps the area shown at the current zoom, even if only partly.
    return getMapViewPosition().getBoundingBox(getMapViewPosition().getZoomLevel()).intersects(rect);
  }

  public void resetMarkers() {
    // Returns both markers to the 1.0, 1.0 placeholder, which onTouchEvent refuses to pick up.
    this.startMarker.setGeoPoint(new GeoPoint(1.0D, 1.0D));
    this.stopMarker.setGeoPoint(new GeoPoint(1.0D, 1.0D));
    this.pathOverlay.setPoints(this.startMarker.geoPoint, this.stopMarker.geoPoint);
    refreshOverlays();
  }

  public void collapseToStop() {
    // Puts the start marker on the stop marker, giving a zero-length route; the markers' map
    // distance is not recomputed here.
    this.startMarker.setGeoPoint(this.stopMarker.getGeoPoint());
    this.pathOverlay.setPoints(this.startMarker.geoPoint, this.stopMarker.geoPoint);
    refreshOverlays();
  }

  public void centerMarkers() {
    GeoPoint center = getMapViewPosition().getCenter();
    Point point = new Point();
    getProjection().toPixels(center, point);

    // With the centre at pixel (540, 960), the start lands at (440, 1060) and the stop 200 px to
    // its right, at (640, 1060).
    int markerOffsetSize = 100;
    point.x -= markerOffsetSize;
    point.y += markerOffsetSize;

    this.startMarker.setGeoPoint(getProjection().fromPixels(point.x, point.y));
    point.x += markerOffsetSize * 2;
    this.stopMarker.setGeoPoint(getProjection().fromPixels(point.x, point.y));
    // The listener is called here without comparing against lastVisible.
    if (this.visibilityListener != null) {
      this.visibilityListener.onVisibleChanged();
    }
    double dis_in_map = GeoUtils.distance(this.startMarker.getGeoPoint().latitude, this.startMarker.getGeoPoint().longitude, this.stopMarker.getGeoPoint().latitude, this.stopMarker.getGeoPoint().longitude);
    this.startMarker.setMapDistance((float)dis_in_map);
    this.stopMarker.setMapDistance((float)dis_in_map);

    this.pathOverlay.setPoints(this.startMarker.geoPoint, this.stopMarker.geoPoint);
    invalidate();
  }

  public void initMarkers() {
    // Must run before any touch or other marker method, since all of them use the markers and the
    // line created here.
    getOverlays().add(this.markerLayer);

    this.startMarker = new Marker(new GeoPoint(1.0D, 1.0D), loadBitmap(getContext(), com.fenrovia.indoorgps.R.drawable.start_walk));
    this.stopMarker = new Marker(new GeoPoint(1.0D, 1.0D), loadBitmap(getContext(), com.fenrovia.indoorgps.R.drawable.stop_walk));

    Paint paintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintOutline.setStyle(Paint.Style.STROKE);
    paintOutline.setColor(Color.BLACK);
    // A 7 px black line with round joins and caps links the two markers.
    paintOutline.setStrokeWidth(7.0F);
    paintOutline.setStrokeJoin(Paint.Join.ROUND);
    paintOutline.setStrokeCap(Paint.Cap.ROUND);

    this.pathOverlay = new LineOverlay(this.startMarker.geoPoint, this.stopMarker.geoPoint, paintOutline);
    this.overlayItems.add(this.pathOverlay);
    this.overlayItems.add(this.startMarker);
    this.overlayItems.add(this.stopMarker);
  }
}
