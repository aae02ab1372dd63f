/*
 * Drives MainActivity's REC/STOP button as a two-state toggle held in idle. In appMode 0 a press
 * checks that both markers are placed and apart. startRecording then resets the sensors, starts
 * the engine's recording, registers the Wi-Fi receiver and notes the start time and the marker
 * distance. The next press estimates the walked distance from the elapsed time, may set the map
 * scale, builds paths from the collected scans, saves the floor and calls stopRecording. In
 * appMode 1 a press opens a TrackRecorder at the location marker, and the next press files it in
 * measurements and places a star.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.fenrovia.engine.GeoPoint;

import java.util.ArrayList;

/**
 * REC/STOP toggle. In build mode it records a path between the start and end markers and may set
 * the map scale. In apply mode it collects TrackRecorder measurements.
 */
class MainRecordButtonListener implements OnClickListener {

    final MainActivity activity;
    /**
     * Estimated walk length at the last stop, elapsed seconds times 0.58; divided into
     * totalDistance for the scale.
     */
    double walkedDistance;
    /**
     * Straight-line distance between the start and stop markers of the current build recording.
     */
    double totalDistance;
    /**
     * startTime is set only by startRecording; stopTime is set on every stop press.
     */
    long startTime, stopTime;
    /**
     * Set true only when a stopped build recording completed at least one location; each start
     * clears it.
     */
    public boolean scanned;
    /**
     * True between recordings; each click takes the start branch when true and the stop branch
     * when false.
     */
    boolean idle;

    /**
     * Starts idle with both distances at zero; startTime stays 0 until the first build recording.
     */
    MainRecordButtonListener(MainActivity activity) {
        this.activity = activity;
        idle = true;
        totalDistance = 0.0;
        walkedDistance = 0.0;
    }

    /**
     * Build-mode start: sensors and walked distance are reset before startRecord so the new path
     * begins from zero.
     */
    private void startRecording() {
        activity.geoUtils.resetSensors();
        activity.geoUtils.walkedDistance = 0.0;
        activity.locationEngine.startRecord();

        Toast.makeText(activity, "Please keep 1 step per second", Toast.LENGTH_LONG).show();
        // blinking must be true before scheduling, because handleMessage stops the chain on false.
        activity.recordingBlinker.blinking = true;
        // The REC indicator starts blinking after 1 s.
        activity.recordingBlinker.scheduleBlink(1000);

        // Scan results are reset before registering so this recording counts only its own scans.
        activity.wifiScanReceiver.reset();
        activity.registerReceiver(
                activity.wifiScanReceiver, new IntentFilter(
                        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Tracked so stopRecording unregisters at most once; unregistering an unregistered
        // receiver throws.
        activity.receiverRegistered = true;

        startTime = System.currentTimeMillis();
        // New GeoPoints built from the marker coordinates, so later marker moves do not change
        // startPoint or endPoint.
        activity.startPoint = new GeoPoint(
                activity.mapView.startMarker.getGeoPoint().latitude,
                activity.mapView.startMarker.getGeoPoint().longitude);
        activity.endPoint = new GeoPoint(
                activity.mapView.stopMarker.getGeoPoint().latitude,
                activity.mapView.stopMarker.getGeoPoint().longitude);
        // Straight-line distance between the markers, used later for the scale estimate.
        totalDistance = com.fenrovia.engine.GeoUtils.distance(
                activity.startPoint.latitude,
                activity.startPoint.longitude,
                activity.endPoint.latitude,
                activity.endPoint.longitude);

        // idle flips only after all setup, so the next click takes the stop branch.
        idle = false;
        scanned = false;
        activity.constructButton.setText("STOP");
    }

    /**
     * Ends a build-mode recording. The caller must already have set blinking to false; this method
     * does not stop the blink itself.
     */
    public void stopRecording() {
        // The Wi-Fi note is hidden with an animation only if it is currently showing.
        View view = activity.findViewById(R.id.linearLayoutWiFiNote);
        if (view.getVisibility() == View.VISIBLE) {
            Animation mAnimation = AnimationUtils.loadAnimation(
                    activity, R.anim.wifihide);
            view.startAnimation(mAnimation);
            view.setVisibility(View.INVISIBLE);
        }

        activity.constructButton.setText("REC");
        idle = true;
        // Scan results are kept before the receiver is unregistered.
        BaseActivity.lastScanResults = activity.wifiScanReceiver.locationScans;
        if (activity.receiverRegistered) {
            activity.unregisterReceiver(activity.wifiScanReceiver);
            activity.receiverRegistered = false;
        }
        // Set VISIBLE so a stopped blink never leaves the indicator hidden.
        activity.heartImageView.setVisibility(View.VISIBLE);
        if (activity.appMode == 0)
            activity.updateStartHere(true);
    }

    @Override
    public void onClick(View view) {

        // Clicks do nothing until WiFi is ready.
        if (activity.isWifiReady()) {
            if (this.idle) {
                // state -> RECORDING
                activity.stopBeaconScan();
                // A marker at (1.0, 1.0) counts as not yet placed.
                if (activity.mapView.startMarker.getGeoPoint().equals(new GeoPoint(1.0, 1.0))
                        || activity.mapView.stopMarker.getGeoPoint().equals(new GeoPoint(1.0, 1.0))) {
                    activity.showToast(
                            "please locate start and stop point!",
                            Toast.LENGTH_SHORT);
                } else {
                    // App modes other than 0 and 1 start nothing after the marker check.
                    if (activity.appMode == 0) {
                        // Identical start and end points are refused, since the total distance
                        // would be zero.
                        if ((activity.mapView.startMarker.getGeoPoint().latitude == activity.mapView.stopMarker.getGeoPoint().latitude)
                                && (activity.mapView.startMarker.getGeoPoint().longitude == activity.mapView.stopMarker.getGeoPoint().longitude)) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("Warning!!")
                                    .setMessage(
                                            "Please move the end point to the next location!")
                                    .setPositiveButton("OK", null).show();
                        } else {
                            // Each build recording gets a fresh item list.
                            activity.resultList = new ArrayList<>();

                            startRecording();
                        }
                    } else if (activity.appMode == 1) {
                        // Apply mode starts a track at the location marker. It does not reset
                        // sensors, register the receiver or set startTime.
                        activity.lastMeasurement = new TrackRecorder(
                                activity.geoUtils,
                                activity.locationMarker.getPosition());
                        // measureCount restarts so measurementPoints is counted from this run.
                        activity.measureCount = 0;

                        this.idle = false;
                        this.scanned = false;
                        activity.constructButton.setText("STOP");
                    }
                }
            } else {
                // state -> IDLE
                this.stopTime = System.currentTimeMillis();
                // Walked distance is elapsed seconds times 0.58, e.g. 20 000 ms gives 11.6.
                walkedDistance = (double) (this.stopTime - this.startTime) * 0.001d * 0.580d;
                // The scale is set only by a path recording while the floor has no paths, so only
                // the first path sets it. Example: 23.2 / 11.6 = 2.0.
                if (activity.appMode == 0 && activity.geoUtils.floor.paths.isEmpty() && walkedDistance != 0.0) {
                    activity.geoUtils.setScale(totalDistance / walkedDistance);
                }

                if (activity.appMode == 0) {
                    // Clearing blinking here meets stopRecording's precondition before it is
                    // called below.
                    activity.recordingBlinker.blinking = false;
                    // With zero scans no path is saved, but floor data is still saved and
                    // recording still stops.
                    if (activity.wifiScanReceiver.getCompletedLocations() == 0) {
                        Toast.makeText(view.getContext(),
                                "insufficent scan times", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                view.getContext(),
                                "Scan "
                                        + Integer.toString(activity.wifiScanReceiver.getCompletedLocations())
                                        + " times", Toast.LENGTH_SHORT).show();
                        this.scanned = true;
                        // Paths are built before the size check, so a floor's first path makes
                        // paths.size() 1.
                        activity.buildPathsFromScan();
                        // The congratulation dialog appears only for the floor's first path.
                        if (activity.geoUtils.floor.paths.size() == 1)
                            new AlertDialog.Builder(activity)
                                    .setTitle("Good Job!")
                                    .setMessage(
                                            "You've built one path, now you can experience the locating performance on this path (tap \"GO\" in the navigation bar), or you can continue to build another path. Enjoy!")
                                    .setPositiveButton("OK", null).show();
                        // The overlays are refreshed only when a path was built.
                        activity.mapView.refreshOverlays();
                    }
                    // The floor data is saved before stopRecording unregisters the receiver.
                    activity.geoUtils.saveFloorData();
                    stopRecording();
                } else if (activity.appMode == 1) {
                    // A track is kept only if it holds at least one timestamp.
                    if (activity.lastMeasurement != null && activity.lastMeasurement.timestamps.size() >= 1)
                    {
                        activity.measurements.add(activity.lastMeasurement);
                        // Cleared after filing, so a later stop cannot add the same track twice.
                        activity.lastMeasurement = null;
                        activity.showToast(
                                Integer.toString(activity.measurements.size())
                                        + " measurement point(s)",
                                Toast.LENGTH_LONG);
                    }
                    activity.constructButton.setText("REC");
                    // A star marks the measurement position whether or not the track was kept.
                    activity.trackOverlay.getItems().add(
                            new com.fenrovia.engine.label.IconMarker(
                                    activity.locationMarker.getPosition(),
                                    com.fenrovia.engine.label.IconMarker
                                            .centerBounds(activity
                                                    .getResources()
                                                    .getDrawable(
                                                            R.drawable.yellowstar))));
                    // Apply mode returns to idle here without calling stopRecording.
                    this.idle = true;
                }
            }
        }
    }


}
