package com.fenrovia.indoorgps;

import android.widget.Toast;

import com.fenrovia.engine.FloorResult;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.SailsMapView;

import java.util.List;

/**
 * Beacon scan callback. In mode 0 it records scans along a path; in mode 1 it tracks and draws the
 * current position.
 */
class ScanListener implements ScanEventListener {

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
			if (!(recorder.activity.geoUtils.isUpright())) {
				recorder.activity.showToast("Do not rotate the phone, please make the cell phone stand upright!",
						Toast.LENGTH_SHORT);
			}

			switch (recorder.activity.mode) {
			case 0:
				// record the scans along the path

				List beaconScanResults = recorder.activity.beaconFilterBackup.filterByVendor(scanResults);

				recorder.activity.showBeaconMeasurements(beaconScanResults);

				// The three lists, the activity timestamps and count grow together, one entry per
				// scan, so index i means the same scan in each.
				recorder.scanGroups.add(beaconScanResults);
				recorder.headings.add((float) recorder.activity.geoUtils.getHeading());
				recorder.uprightFlags.add(recorder.activity.geoUtils.isUpright());
				recorder.activity.beaconScanTimes.add(System.currentTimeMillis());
				recorder.count++;
				if (recorder.activity.soundEnabled) {
					recorder.activity.soundPlayer.play(R.raw.bloop3);
				}
				// Only delays over 1000 ms show the hint.
				if (recorder.activity.waitingTime > 1000) {

					recorder.activity.showToast("Move to next location", Toast.LENGTH_SHORT);

				}

				(new FlagResetThread(this)).start();

				break;
			case 1:
				// track the current position

				if (recorder.activity.csvEnabled) {
					recorder.activity.trackLogger.addRecord(recorder.activity.geoUtils.getLatitude(),
							recorder.activity.geoUtils.getLongitude());
				}

				// On the first result in tracking mode, the map follows the located floor, and the
				// floor is locked. modeInitialized stops this from repeating.
				if (!(recorder.activity.modeInitialized)) {
					recorder.activity.mapView.setMode(SailsMapView.MODE_LOCATION_TRACKING);
					recorder.activity.lockToBeaconFloor();
					recorder.activity.modeInitialized = true;
				}

				final FloorResult fix = recorder.activity.geoUtils.getBeaconFloorGuess();

				if (fix != null && fix.valid) {

					// If the fix is on the selected floor and the floor filter value is a number,
					// the floor switch hides. Otherwise the fix's floor is selected, or the floor
					// switch shows when the map is not ready and the value is a number. Markers and
					// lines are then cleared.
					if (fix.floorIndex == recorder.activity.floorSpinner.getSelectedItemPosition()
							&& !Double.isNaN(recorder.activity.geoUtils.floorFilter.getValue())) {
						recorder.activity.setFloorSwitchVisible(false);
					} else {
						if (recorder.activity.mapView.isReady()) {
							recorder.activity.floorSpinner.setSelection(fix.floorIndex);

						} else if (!Double.isNaN(recorder.activity.geoUtils.floorFilter.getValue())) {
							recorder.activity.setFloorSwitchVisible(true);
						}
						recorder.activity.markerLayer.getItems().clear();
						recorder.activity.lineLayer.getItems().clear();
					}

					final double lat = recorder.activity.geoUtils.getLatitude();
					final double lon = recorder.activity.geoUtils.getLongitude();

					if (lat < Math.abs(90) && lon < Math.abs(180)) {
						recorder.activity.positionBuffer.add(new GeoPoint(lat, lon));
					}

					recorder.activity.refreshStarOverlay();
					recorder.activity.refreshCircleOverlay();

					if (recorder.activity.mapView.isCenterLocked()) {
						recorder.activity.mapView.getMapViewPosition().setCenter(new GeoPoint(lat, lon));

					}

					recorder.activity.mapView.refreshOverlays();

				}

				// While a geofence is being built, every result adds a point. Reaching
				// measurementPoints stops it with a simulated click; the mode 1 stop path never
				// reads the null view.
				if (!(recorder.activity.constructClickListener.idle)) {
					// Before the first position the trail has no point to add.
					if (recorder.activity.positionBuffer.getLatest() != null)
						recorder.activity.pendingMeasurement.addPoint(recorder.activity.positionBuffer.getLatest());
					recorder.activity.pointCount++;
					if (recorder.activity.pointCount == recorder.activity.measurementPoints) {
						recorder.activity.constructClickListener.onClick(null);
					}
				} else {
					// Both positions are passed longitude first, then latitude.
					recorder.activity.geoUtils.compareWithReference(recorder.activity.geoUtils.getLongitude(),
						recorder.activity.geoUtils.getLatitude(), recorder.activity.locationMarker.getPosition().longitude,
						recorder.activity.locationMarker.getPosition().latitude);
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
			recorder.activity.recordingBlinker.running = true;
			recorder.activity.recordingBlinker.scheduleBlink(1000L);
			recorder.activity.runOnUiThread(new BeginWalkTextRunnable(this));
		}
	}

}
