/*
 * Drives the record button. While idle, a click needs both start and end markers placed; it then
 * starts a path recording over Wi-Fi or beacons in mode 0, or a new geofence measurement in mode
 * 1. A click while not idle stops. In mode 0 the stop derives the map scale from the elapsed time,
 * saves the samples and floor data and tears down the radio through stopRecording; in mode 1 it
 * keeps the measurement and drops a star marker. ScanListener shares the idle flag and stops a
 * full measurement with onClick(null).
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.label.IconMarker;

import java.util.ArrayList;

class RecordButtonListener implements View.OnClickListener {

	/**
	 * True between recordings. onClick branches on it to start or stop, and ScanListener reads it
	 * to tell whether a geofence is being built.
	 */
	boolean idle;

	/**
	 * Set to true only when a mode 0 stop saves at least one scan; each start resets it to false.
	 */
	public boolean scanned;

	/**
	 * Wall-clock start in ms, set only by startRecording; the stop path subtracts it from endTime.
	 */
	long startTime;

	long endTime;

	double pathLength;

	/**
	 * Distance estimated from elapsed time at 0.37 per second of recording, the divisor of the
	 * scale.
	 */
	double walkedDistance;
	final CloudActivity activity;

	RecordButtonListener(final CloudActivity activity) {
		this.activity = activity;
		idle = true;
		pathLength = 0;
		walkedDistance = 0;
	}

	private void startRecording() {
		// technologyIndex 0 records with Wi-Fi and 1 with beacons; any other value starts nothing
		// and leaves the listener idle.
		switch (activity.technologyIndex) {

		case 0:
			// Wi-Fi

			if (activity.isWifiReady()) {
				// The sensor readings and the track are cleared before the new path starts.
				activity.geoUtils.resetSensors();
				activity.locationEngine.startRecord();

				activity.recordingBlinker.running = true;
				activity.recordingBlinker.scheduleBlink(1000L);

				// setWifiBand2Ghz and the receiver reset run before registration, so no scan
				// result arrives in between.
				activity.setWifiBand2Ghz();

				activity.wifiScanReceiver.reset();

				activity.registerReceiver(activity.wifiScanReceiver,
						new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				// Tracked so that stopRecording unregisters only a registered receiver;
				// unregisterReceiver throws for one that is not registered.
				activity.receiverRegistered = true;

				startTime = System.currentTimeMillis();
				activity.startPoint = new GeoPoint(activity.mapView.startMarker.getGeoPoint().latitude,
						activity.mapView.startMarker.getGeoPoint().longitude);
				activity.endPoint = new GeoPoint(activity.mapView.stopMarker.getGeoPoint().latitude,
						activity.mapView.stopMarker.getGeoPoint().longitude);
				// The straight-line distance from start to end, later used to derive the scale.
				pathLength = GeoUtils.distance(activity.startPoint.latitude, activity.startPoint.longitude,
						activity.endPoint.latitude, activity.endPoint.longitude);

				// idle turns false only after every setup step, so a failed readiness check leaves
				// the button ready to start again.
				idle = false;
				scanned = false;
				activity.constructButton.setText("STOP");

			}

			break;
		case 1:
			// beacons

			if (activity.isBluetoothReady()) {
				// Unlike the Wi-Fi branch, this branch registers no receiver and does not start
				// the blinker itself.
				activity.geoUtils.resetSensors();
				activity.locationEngine.startRecord();
				// reset starts the beacon scan and clears the recorder's lists.
				activity.recorder.reset();
				startTime = System.currentTimeMillis();
				activity.startPoint = new GeoPoint(activity.mapView.startMarker.getGeoPoint().latitude,
						activity.mapView.startMarker.getGeoPoint().longitude);
				activity.endPoint = new GeoPoint(activity.mapView.stopMarker.getGeoPoint().latitude,
						activity.mapView.stopMarker.getGeoPoint().longitude);
				pathLength = GeoUtils.distance(activity.startPoint.latitude, activity.startPoint.longitude,
						activity.endPoint.latitude, activity.endPoint.longitude);

				idle = false;
				scanned = false;
				activity.constructButton.setText("STOP");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Shared teardown. It hides the Wi-Fi note, restores the REC label, stops the active radio
	 * and, in build mode, shows the start panel again.
	 */
	public void stopRecording() {
		final View wifiNoteLayout = activity.findViewById(R.id.linearLayoutWiFiNote);

		// The hide animation plays only when the note is showing.
		if (wifiNoteLayout.getVisibility() == View.VISIBLE) {
			final Animation hide = AnimationUtils.loadAnimation(activity, R.anim.wifihide);
			wifiNoteLayout.startAnimation(hide);
			wifiNoteLayout.setVisibility(View.INVISIBLE);
		}

		activity.constructButton.setText("REC");

		idle = true;

		if (activity.technologyIndex == 0) {

			// The scan count is copied to BaseActivity before the receiver is unregistered.
			BaseActivity.lastScanCount = activity.wifiScanReceiver.scanCount;
			if (activity.receiverRegistered) {
				activity.unregisterReceiver(activity.wifiScanReceiver);
				activity.receiverRegistered = false;
			}

		} else if (activity.technologyIndex == 1) {
			activity.recorder.stopScanning();
		}

		// The heart is left visible, whichever state the blinker left it in.
		activity.heartImageView.setVisibility(View.VISIBLE);
		if (activity.mode == 0) {
			activity.setStartPanelVisible(true);
		}
	}

	@Override
	public void onClick(final View v) {

		if (idle) {

			if (activity.wifiScanner != null) {
				activity.stopBeaconScan();
			}

			// (1.0, 1.0) marks a point that has not been placed
			if (!(activity.mapView.startMarker.getGeoPoint().equals(new GeoPoint(1.0, 1.0)))
					&& !(activity.mapView.stopMarker.getGeoPoint().equals(new GeoPoint(1.0, 1.0)))) {

				// Mode 0 refuses identical start and end points, because pathLength would be 0 and
				// the derived scale would then be 0.
				if (activity.mode == 0) {
					if (activity.mapView.startMarker.getGeoPoint().latitude == activity.mapView.stopMarker
							.getGeoPoint().latitude
							&& activity.mapView.startMarker.getGeoPoint().longitude == activity.mapView.stopMarker
									.getGeoPoint().longitude) {
						new AlertDialog.Builder(activity).setTitle("Warning!!")
								.setMessage("Please move the end point to the next location!")
								.setPositiveButton("OK", null).show();
					} else {
						// Each path recording starts with a fresh cachedRoutes list.
						activity.cachedRoutes = new ArrayList<>();
						startRecording();
					}

				} else if (activity.mode == 1) {
					// Geofence mode starts from the location marker's position. The scan callbacks add
					// points until measurementPoints is reached.
					activity.pendingMeasurement = new TrackRecorder(activity.geoUtils, activity.locationMarker.getPosition());
					// pointCount counts scan results toward measurementPoints, while
					// pendingMeasurement collects the positions; startTime is not set in this
					// mode.
					activity.pointCount = 0;
					idle = false;
					scanned = false;

					activity.constructButton.setText("STOP");

				}
			}

			else {
				activity.showToast("please locate start and stop point!", Toast.LENGTH_SHORT);
			}

		} else {
			endTime = System.currentTimeMillis();
			// Example: 20000 ms elapsed gives 20000 * 0.001 * 0.37 = 7.4, so a path length of 14.8
			// sets a scale of 2.0.
			walkedDistance = (endTime - startTime) * 0.001 * 0.37;
			// Set only by a path recording while the track list is empty, and never for zero
			// elapsed time, which would divide by zero.
			if (activity.mode == 0 && activity.geoUtils.floor.paths.isEmpty() && walkedDistance != 0) {
				activity.geoUtils.setScale(pathLength / walkedDistance);
			}

			if (activity.mode == 0) {

				// The blinker is stopped before the readiness check, so an early return still ends
				// the blinking.
				activity.recordingBlinker.running = false;

				if (activity.technologyIndex == 0) {

					// Returning here skips saveFloorData and stopRecording, and idle stays false.
					if (!(activity.isWifiReady())) {
						return;
					}

					// With zero scans only a toast appears: no samples are recorded, scanned stays
					// false, and floor data is still saved below.
					if (activity.wifiScanReceiver.getCount() == 0) {

						Toast.makeText(v.getContext(), "insufficent scan times", Toast.LENGTH_SHORT).show();

					} else {

						Toast.makeText(v.getContext(),
								"Scan " + Integer.toString(activity.wifiScanReceiver.getCount()) + " times",
								Toast.LENGTH_SHORT).show();
						scanned = true;
						activity.recordWifiSamples();

						// The hint shows whenever the floor holds exactly one path after this
						// save.
						if (activity.geoUtils.floor.paths.size() == 1) {
							new AlertDialog.Builder(activity).setTitle("Good Job!")
									.setMessage("You've built one path, now you can experience the "
											+ "locating performance on this path (tap \"GO\" in the "
											+ "navigation bar), or you can continue to " + "build another path. "
											+ "Enjoy!")
									.setPositiveButton("OK", null).show();

						}

						activity.mapView.refreshOverlays();
					}

				} else if (activity.technologyIndex == 1) {

					if (!(activity.isBluetoothReady())) {
						return;
					}

					// getCount returns the recorder's scan count; zero means no beacon scan
					// was kept.
					if (activity.recorder.getCount() == 0) {

						Toast.makeText(v.getContext(), "insufficent scan times", Toast.LENGTH_SHORT).show();

					} else {

						Toast.makeText(v.getContext(),
								"Scan " + Integer.toString(activity.recorder.getCount()) + " times",
								Toast.LENGTH_SHORT).show();
						scanned = true;
						activity.recordBeaconSamples();

						if (activity.geoUtils.floor.paths.size() == 1) {
							new AlertDialog.Builder(activity).setTitle("Good Job!")
									.setMessage("You've built one path, now you can experience the "
											+ "locating performance on this path (tap \"GO\" in the "
											+ "navigation bar), or you can continue to " + "build another path. "
											+ "Enjoy!")
									.setPositiveButton("OK", null).show();

						}

						activity.mapView.refreshOverlays();

					}
				}

				// saveFloorData runs before stopRecording, whether or not samples were saved.
				activity.geoUtils.saveFloorData();

				stopRecording();

			} else if (activity.mode == 1) {
				// A measurement with no timestamps is not added, and pendingMeasurement is left
				// unchanged.
				if (activity.pendingMeasurement != null && activity.pendingMeasurement.timestamps.size() >= 1) {
					activity.measurements.add(activity.pendingMeasurement);
					activity.pendingMeasurement = null;

					activity.showToast(Integer.toString(activity.measurements.size()) + " measurement point(s)",
							Toast.LENGTH_LONG);
				}

				activity.constructButton.setText("REC");

				// A star marks the location marker's position on every mode 1 stop, whether or not
				// the measurement was kept.
				activity.pointMarkers.getItems()
						.add(new IconMarker(activity.locationMarker.getPosition(),
								IconMarker.centerBounds(activity.getResources().getDrawable(R.drawable.yellowstar))));
				// The mode 1 stop skips stopRecording, so scanning continues and the start panel
				// is not touched.
				idle = true;

			}

		}

	}
}
