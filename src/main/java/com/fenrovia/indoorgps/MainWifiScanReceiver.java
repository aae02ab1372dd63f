/*
 * Feeds MainActivity from Wi-Fi scan broadcasts. After reset, one result is discarded and another
 * scan is requested. In appMode 0 each result is filtered, shown and stored with the current
 * magnetic strength and disturbed flag. A location closes after the configured number of extra
 * scans and is followed by a ScanRestartThread pause. In appMode 1 each result may be logged to
 * CSV, updates the floor selection and position trail from the engine's Wi-Fi floor guess, and
 * either extends the running TrackRecorder or compares the position with the location marker.
 */
package com.fenrovia.indoorgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovia.engine.FloorDetector;
import com.fenrovia.engine.FloorResult;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.engine.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
	 * Handles Wi-Fi scan results: collects samples per location or updates the positioning view.
	 * 
	 */
class MainWifiScanReceiver extends BroadcastReceiver {

		/**
		 * Scans already taken at the current location. A location closes when this reaches
		 * samplesCount, so each location keeps samplesCount + 1 scans: a value of 3
		 * gives 4 scans.
		 */
		int sampleCount = 0;
		/**
		 * ScanRestartThread sets this during the pause between locations, and results that arrive
		 * then are dropped.
		 */
		boolean scanPaused = false;
		/**
		 * Makes the first result after each reset a discard-only event.
		 */
		private boolean firstScan = true;

		/**
		 * Locations closed since the last reset, as reported by getCompletedLocations.
		 */
		private int completedLocations = 0;

		/**
		 * Magnetic strength per scan of the open location, as Float values.
		 */
		public List signalValues;

		/**
		 * Disturbed flag per scan of the open location, in step with signalValues.
		 */
		private List pendingFlags;

		/**
		 * Filtered results per scan of the open location.
		 */
		public List currentScans;

		/**
		 * One entry per closed location, each holding its list of scan lists.
		 */
		public List locationScans;

		/**
		 * Mean magnetic strength per closed location.
		 */
		public List averages;

		/**
		 * Per closed location, true if any of its samples was disturbed.
		 */
		public List disturbedFlags;

		final MainActivity activity;

		MainWifiScanReceiver(MainActivity activity) {
			this.activity = activity;
		}

		public int getCompletedLocations() {
			return completedLocations;
		}

		/**
		 * Must run before the first mode 0 result, because the lists are created here and
		 * onReceive adds to them without null checks.
		 */
		public void reset() {
			firstScan = true;
			sampleCount = 0;
			completedLocations = 0;
			currentScans = new ArrayList();
			locationScans = new ArrayList();
			averages = new ArrayList();
			disturbedFlags = new ArrayList();
			signalValues = new ArrayList();
			pendingFlags = new ArrayList();
			// activity.scanTimes restarts here too, so it stays aligned with locationScans from
			// index 0.
			activity.scanTimes = new ArrayList();
			if (activity.wifiManager != null) { // for some reason wifimanager can be null
				activity.wifiManager.startScan(); // first scan is discarded...it's old
			}
		}

		@Override
		public void onReceive(Context c, Intent intent) {

			if (!scanPaused) {
				if (firstScan) {
					firstScan = false;
					if (activity.wifiManager != null) { // for some reason wifimanager
												// can be null
						activity.wifiManager.startScan(); // first scan is discarded...it's old
					}
					return;
				}

				// This only warns; the sample is still recorded.
				if (!activity.geoUtils.isUpright()) {
					activity.showToast("Do not rotate the phone, please make the cell phone stand upright!", Toast.LENGTH_SHORT);
				}

				// Mode 0 collects fingerprint samples and mode 1 shows positions. Any other mode
				// ignores the result.
				switch (activity.appMode) {
					case 0: {
						// Vendor filtering happens before display and storage, so both use the
						// same list.
						List scans = activity.apFilter.excludeVendors(activity.wifiManager.getScanResults(), activity.vendorTable);
						activity.updateWifiInfo(scans);
						currentScans.add(scans);

						// One strength and one flag are recorded per scan, alongside its scan
						// list.
						signalValues.add((float) activity.geoUtils.magneticStrength);
						pendingFlags.add(activity.geoUtils.magneticDisturbed);

						// Closing a location appends the scans, the mean magnetic strength, the
						// flag and a timestamp together. Index i of locationScans, averages,
						// disturbedFlags and locationTimestamps therefore always refers to the same
						// location.
						if (sampleCount == activity.samplesCount) {
							locationScans.add(currentScans);

							float sum = 0.0f;

							// Example: strengths 40, 44 and 48 sum to 132, and 132 / 3 gives 44.
							for (float value : (List<Float>) signalValues) {
								sum += value;
							}
							averages.add(sum / signalValues.size());

							// Ends up true if any sample at this location reported disturbed.
							boolean disturbed = false;
							for (boolean flag : (List<Boolean>) pendingFlags)
								disturbed = flag || disturbed ? true : false;
							disturbedFlags.add(disturbed);

							activity.scanTimes.add(System.currentTimeMillis());

							sampleCount = 0;
							// completedLocations is the count that getCompletedLocations returns.
							completedLocations++;

							// The sound depends only on soundEnabled, and the prompt appears only
							// when waitingMillis exceeds 1000.
							if (activity.soundEnabled)
								activity.soundPlayer.play(R.raw.bloop3);
							if (activity.waitingMillis > 1000)
								activity.showToast("Move to next location", Toast.LENGTH_SHORT);

							// These get fresh lists rather than clear(), because currentScans is
							// still held inside locationScans.
							signalValues = new ArrayList();
							pendingFlags = new ArrayList();
							currentScans = new ArrayList();

							// No scan is started here; the thread starts the next one after the
							// pause.
							new ScanRestartThread(this).start();
						} else {
							// Each scan here requests the next one, so collection continues only
							// while results keep arriving.
							sampleCount++;
							if (activity.wifiManager != null) { // for some reason wifi manager can	be null
								activity.wifiManager.startScan();
							}
						}
						break;
					}
					case 1: {
						// Logging needs both recordCsv and a non-null recordFile, and each
						// position is appended to the file as soon as it is recorded.
						if (activity.recordCsv && activity.recordFile != null) {
							activity.trackLogger.addRecord(activity.geoUtils.getLatitude(), activity.geoUtils.getLongitude());
							// A measurement run's reference point is logged with each position.
							if (activity.lastMeasurement != null)
								activity.trackLogger.logReference(activity.lastMeasurement.referencePoint);
							activity.trackLogger.appendLastRecord(activity.recordFile);
						}
						// Runs once per positioning session: tracking mode and the Wi-Fi floor
						// lock are set, then positioningStarted blocks repeats.
						if (!activity.positioningStarted) {
							activity.mapView.setMode(SailsMapView.MODE_LOCATION_TRACKING);

							activity.lockToWifiFloor();

							activity.positioningStarted = true;
						}

						((TextView) activity.findViewById(R.id.textViewFloorDetermine)).setText(FloorDetector.status);
						// The status text above updates on every result, even when this guess
						// turns out null or invalid.
						FloorResult nf = activity.geoUtils.getWifiFloorGuess();

						// Nothing on the map changes until the engine has determined a floor.
						if (nf != null && nf.valid) {
							// The spinner position is floorIndex + 1, so floor index 0 is position
							// 1.
							if (nf.floorIndex + 1 != activity.floorSpinner.getSelectedItemPosition()
									|| Double.isNaN(activity.geoUtils.floorFilter.getValue()))
							{
								// If the map is not ready, the floor switch is shown only once the
								// floor filter holds a value.
								if (activity.mapView.isReady())
									activity.floorSpinner.setSelection(nf.floorIndex + 1);
								else if (!Double.isNaN(activity.geoUtils.floorFilter.getValue()))
									activity.setFloorSwitchVisible(true);
								// Circle and point markers are cleared whenever the floor differs
								// or the filter has no value yet.
								activity.circleMarkers.getItems().clear();
								activity.pointMarkers.getItems().clear();
							} else { // the determined floor matches the selected floor
								activity.setFloorSwitchVisible(false);
							}

							double lat = activity.geoUtils.getLatitude();
							double lon = activity.geoUtils.getLongitude();
							if (lat < Math.abs(90) && lon < Math.abs(180))
								activity.positionBuffer.add(new GeoPoint(lat, lon));

							// The overlays are redrawn from the updated buffer on every valid
							// guess.
							activity.updateCircleOverlay();
							activity.updateSelectedOverlay();

							// The view follows the position only while centre lock is on.
							if (activity.mapView.isCenterLocked())
								activity.mapView.moveToCurrentLocation();
						}

						// measureCount only advances while a measurement runs. When it reaches
						// measurementPoints, the listener is triggered with a null view.
						if (activity.constructListener.idle) {
							// Outside a measurement run, each result compares the current position
							// with the location marker, passing longitude first.
							activity.geoUtils.compareWithReference(activity.geoUtils.getLongitude(), activity.geoUtils.getLatitude(),
									activity.locationMarker.getPosition().longitude, activity.locationMarker.getPosition().latitude);
						} else {
							// Before the first position the trail has no point to add.
							if (activity.positionBuffer.getLatest() != null)
								activity.lastMeasurement.addPoint(activity.positionBuffer.getLatest());
							// Counts results rather than added points, so results that arrive
							// before any position still count.
							activity.measureCount++;
							if (activity.measureCount == activity.measurementPoints) {
								activity.constructListener.onClick(null);
							}
						}
						break;
					}
				}
			}
		}
	}
