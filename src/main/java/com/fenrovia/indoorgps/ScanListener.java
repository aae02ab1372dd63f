package com.fenrovia.indoorgps;

import android.widget.Toast;

import com.fenrovia.engine.BeaconFix;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.engine.core.model.GeoPoint;

import java.util.List;

/**
 * Beacon scan callback. In mode 0 it records scans along a path; in mode 1 it tracks and draws the
 * current position.
 */
class ScanListener implements RouteEventListener {

	final ScanRecorder recorder;

	final CloudActivity activity;

	ScanListener(final ScanRecorder recorder, final CloudActivity activity) {
		this.recorder = recorder;
		this.activity = activity;

	}

	@Override
	public void onStart() {
		// Posted with runOnUiThread because views may only be changed on the UI thread.
		if (recorder.activity.mode == 0) {
			recorder.activity.runOnUiThread(new WaitStableTextRunnable(this));
		}
	}

	/**
	 * Collects the beacon scans.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(@SuppressWarnings("rawtypes") final List scanResults) {
		// Results that arrive during the scan delay are dropped; FlagResetThread clears the flag
		// afterwards.
		if (!recorder.paused) {

			// A scan taken while the phone is not upright is still used; only a warning is shown.
			if (!(recorder.activity.session.isUpright())) {
				recorder.activity.showToast("Do not rotate the phone, please make the cell phone stand upright!",
						Toast.LENGTH_SHORT);
			}

			switch (recorder.activity.mode) {
			case 0:
				// record the scans along the path

				List beaconScanResults = recorder.activity.beaconFilterBackup.filter(scanResults);

				recorder.activity.showBeaconMeasurements(beaconScanResults);

				// The three lists, the activity timestamps and count grow together, one entry per
				// scan, so index i means the same scan in each.
				recorder.scanGroups.add(beaconScanResults);
				recorder.rssiAverages.add((float) recorder.activity.session.sensors.heading.angle);
				recorder.uprightFlags.add(recorder.activity.session.sensors.heading.upright);
				recorder.activity.timestamps.add(System.currentTimeMillis());
				recorder.count++;
				if (recorder.activity.soundEnabled) {
					recorder.activity.soundPlayer.play(R.raw.bloop3);
				}
				// Only delays over 1000 ms show the hint.
				if (recorder.activity.scanDelay > 1000) {

					recorder.activity.showToast("Move to next location", Toast.LENGTH_SHORT);

				}

				(new FlagResetThread(this)).start();

				break;
			case 1:
				// track the current position

				if (recorder.activity.trailEnabled) {
					recorder.activity.trail.addPoint(recorder.activity.locator.getLatitude(),
							recorder.activity.locator.getLongitude());
				}

				// On the first result in tracking mode, switches the map to floor mode and locks
				// the floor. modeInitialized stops this from repeating.
				if (!(recorder.activity.modeInitialized)) {
					recorder.activity.mapView.setMode(SailsMapView.MODE_FLOOR);
					recorder.activity.lockToCurrentFloor();
					recorder.activity.modeInitialized = true;
				}

				final BeaconFix fix = recorder.activity.session.getCurrentFix();

				if (fix != null && fix.located) {

					// If the fix is on the selected floor and the GPS value is a number, only the
					// location is shown. Otherwise the fix's floor is selected, or the location is
					// shown with true when the map has no floor. Markers and lines are then
					// cleared.
					if (fix.floorIndex == recorder.activity.floorSpinner.getSelectedItemPosition()
							&& !Double.isNaN(recorder.activity.session.gps.getValue())) {
						recorder.activity.showCurrentLocation(false);
					} else {
						if (recorder.activity.mapView.hasFloor()) {
							recorder.activity.floorSpinner.setSelection(fix.floorIndex);

						} else if (!Double.isNaN(recorder.activity.session.gps.getValue())) {
							recorder.activity.showCurrentLocation(true);
						}
						recorder.activity.markerLayer.getItems().clear();
						recorder.activity.lineLayer.getItems().clear();
					}

					final double lat = recorder.activity.session.latitude;
					final double lon = recorder.activity.session.longitude;

					if (lat < Math.abs(90) && lon < Math.abs(180)) {
						recorder.activity.pathMarker.add(new GeoPoint(lat, lon));
					}

					recorder.activity.refreshStarOverlay();
					recorder.activity.refreshCircleOverlay();

					if (recorder.activity.followUser) {
						recorder.activity.mapView.redraw();

					}

					recorder.activity.mapView.redraw();

				}

				// While a geofence is being built, every result adds a point. Reaching
				// targetPointCount stops it with a simulated click; the mode 1 stop path never
				// reads the null view.
				if (!(recorder.activity.constructClickListener.idle)) {
					recorder.activity.pendingGeofence.addPoint(recorder.activity.pathMarker.getPoints());
					recorder.activity.pointCount++;
					if (recorder.activity.pointCount == recorder.activity.targetPointCount) {
						recorder.activity.constructClickListener.onClick(null);
					}
				} else {
					// Both positions are passed longitude first, then latitude.
					recorder.activity.session.updatePosition(recorder.activity.session.longitude,
						recorder.activity.session.latitude, recorder.activity.pointer.getPosition().longitude,
						recorder.activity.pointer.getPosition().latitude);
				}

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Prepares path recording.
	 */
	@Override
	public void onClear() {
		// Path mode only. The heart starts blinking after one second and the walk prompt appears;
		// BeginWalkTextRunnable replaces it with STOP two seconds later.
		if (recorder.activity.mode == 0) {
			recorder.activity.orientationTracker.running = true;
			recorder.activity.orientationTracker.scheduleBlink(1000L);
			recorder.activity.runOnUiThread(new BeginWalkTextRunnable(this));
		}
	}

}
