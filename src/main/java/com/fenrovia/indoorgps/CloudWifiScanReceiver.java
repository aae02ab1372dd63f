/*
 * Collects Wi-Fi fingerprints and follows positions for CloudActivity by reacting to scan-result
 * broadcasts. reset prepares the lists and requests a scan, and the first broadcast after it is
 * discarded and only requests another. In mode 0 each broadcast appends the filtered results, the
 * heading and the upright flag until a group closes. The group's scans, mean heading, combined
 * upright flag and a timestamp are then appended in step to scanGroups, headingAverages,
 * orientationFlags and activity.wifiScanTimes. In mode 1 each broadcast reads the engine's floor
 * guess and position, updates the floor spinner and overlays, and either feeds a running geofence
 * construction or compares the position with the location marker.
 */
package com.fenrovia.indoorgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovia.engine.FloorDetector;
import com.fenrovia.engine.FloorResult;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.SailsMapView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives Wi-Fi scan broadcasts. Mode 0 groups sampleCount + 1 scans per location; mode 1
 * tracks the position from the latest fix.
 */
class CloudWifiScanReceiver extends BroadcastReceiver {

	/**
	 * Counts scans in the current group, starting from 0; count is the number of completed groups.
	 */
	int scanCount;

	private int count;

	/**
	 * This class never changes it after construction; only the constructor assigns it.
	 */
	boolean paused;

	/**
	 * The first unpaused broadcast clears it and reset sets it again, so each reset discards
	 * exactly one result.
	 */
	private boolean firstScan;

	/**
	 * One entry per completed group, each holding that group's list of filtered scan-result lists.
	 */
	public List scanGroups;

	public List currentScans;

	/**
	 * Mean heading per completed group, index-aligned with scanGroups.
	 */
	public List headingAverages;

	/**
	 * Per completed group, true if any scan in it was upright.
	 */
	public List orientationFlags;

	/**
	 * Heading per scan of the open group; it is replaced by a new list when the group closes.
	 */
	public List headings;

	/**
	 * Upright flag per scan of the open group, in step with headings.
	 */
	private List uprightFlags;

	final CloudActivity activity;

	/**
	 * Leaves every list null. reset must run before the first mode 0 broadcast, because onReceive
	 * adds to these lists without checking them.
	 */
	CloudWifiScanReceiver(final CloudActivity activity) {
		this.scanCount = 0;
		this.count = 0;
		this.paused = false;
		this.firstScan = true;
		this.activity = activity;
	}

	/**
	 * Number of groups completed since the last reset.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Replaces every per-location list and the activity's Wi-Fi timestamps, then requests a scan.
	 */
	public void reset() {
		firstScan = true;
		scanCount = 0;
		count = 0;
		currentScans = new ArrayList<List<ScanResult>>();
		scanGroups = new ArrayList<List<List<ScanResult>>>();
		headingAverages = new ArrayList<Float>();
		orientationFlags = new ArrayList<Boolean>();
		headings = new ArrayList<Float>();
		uprightFlags = new ArrayList<Boolean>();
		// The activity's timestamp list is also replaced, so wifiScanTimes stays aligned with
		// scanGroups from index 0.
		activity.wifiScanTimes = new ArrayList<Long>();

		if (activity.wifiManager != null) {
			// Because firstScan was just set, onReceive discards the result of this scan.
			activity.wifiManager.startScan();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(final Context c, final Intent intent) {

		// While ScanDelayThread holds paused, broadcasts are ignored and no new scan is requested.
		if (!paused) {

			// the first result only triggers a fresh scan
			if (firstScan) {
				firstScan = false;

				if (activity.wifiManager != null) {
					activity.wifiManager.startScan();
				}
				return;
			}

			// A tilted phone only produces a warning; processing continues below.
			if (!(activity.geoUtils.isUpright())) {
				activity.showToast("Do not rotate the phone, please make the cell phone stand upright!",
						Toast.LENGTH_SHORT);
			}

			// Modes other than 0 and 1 fall to default and do nothing beyond the first-scan check.
			switch (activity.mode) {
			case 0:
				// record the scans along the path

				List wifiApScanResults = activity.wifiManager.getScanResults();
				// Filtered with the activity's filter and vendor table before it is shown and stored.
				wifiApScanResults = activity.wifiApFilterBackup.excludeVendors(wifiApScanResults,
						activity.vendorTable);
				// The filtered list, not the raw one, is both displayed and stored.
				activity.showScanResultDots(wifiApScanResults);

				currentScans.add(wifiApScanResults);
				headings.add((float) activity.geoUtils.getHeading());
				uprightFlags.add(activity.geoUtils.isUpright());

				// Example: with sampleCount 2, scanCount goes 0, 1, 2, so the group closes on
				// the third scan with three scans.
				if (scanCount == activity.sampleCount) {
					scanGroups.add(currentScans);

					float headingSum = 0;

					// Sums this group's headings and stores their mean in headingAverages. The list
					// is never empty here because a heading was just added.
					final Iterator<Float> itr = headings.iterator();

					while (itr.hasNext()) {
						headingSum += itr.next();
					}

					// Example: headings 10, 20 and 30 sum to 60, and 60 / 3 gives 20.
					headingAverages.add(headingSum / headings.size());

					// The group counts as upright if any of its scans was upright.
					boolean currentFlag = false;
					final Iterator<Boolean> itb = uprightFlags.iterator();
					while (itb.hasNext()) {
						currentFlag = itb.next() || currentFlag;
					}

					orientationFlags.add(currentFlag);

					// One timestamp per completed group, not per scan.
					activity.wifiScanTimes.add(System.currentTimeMillis());
					scanCount = 0;

					// getCount reports one more group from here on.
					count++;

					if (activity.soundEnabled) {
						activity.soundPlayer.play(R.raw.bloop3);
					}

					// The prompt appears only when waitingTime exceeds 1000; the sound depends
					// only on soundEnabled.
					if (activity.waitingTime > 1000) {

						activity.showToast("Move to next location", Toast.LENGTH_SHORT);

					}

					// Fresh lists, so the next group's mean and flag come only from its own scans.
					headings = new ArrayList<Float>();
					uprightFlags = new ArrayList<Boolean>();

					// A new list is required because scanGroups still holds the old one.
					currentScans = new ArrayList<List<ScanResult>>();

					(new ScanDelayThread(this)).start();
				} else {
					// Inside a group each result requests the next scan at once. After a group
					// closes, ScanDelayThread requests it once the delay has passed.
					scanCount++;

					if (activity.wifiManager != null) {
						activity.wifiManager.startScan();
					}
				}

				break;
			case 1:
				// track the current position

				if (activity.csvEnabled) {
					// The record is logged on every mode 1 broadcast, before the floor guess is
					// checked, so invalid fixes still produce a record.
					activity.trackLogger.addRecord(activity.geoUtils.getLatitude(), activity.geoUtils.getLongitude());
				}

				// Wi-Fi tracking follows the located floor, set once through wifiModeInitialized.
				if (!(activity.wifiModeInitialized)) {
					activity.mapView.setMode(SailsMapView.MODE_LOCATION_TRACKING);
					activity.lockToWifiFloor();
					activity.wifiModeInitialized = true;
				}
				((TextView) activity.findViewById(R.id.textViewFloorDetermine)).setText(FloorDetector.status);
				// The guess may be null or invalid; then the spinner, overlays and position buffer
				// are left unchanged.
				final FloorResult fix = activity.geoUtils.getWifiFloorGuess();

				if (fix != null && fix.valid) {

					// The same floor and floor filter rule as the beacon tracking path.
					if (fix.floorIndex == activity.floorSpinner.getSelectedItemPosition()
							&& !Double.isNaN(activity.geoUtils.floorFilter.getValue())) {
						activity.setFloorSwitchVisible(false);
					} else {
						// If the map is ready, the spinner switches to the guessed floor.
						// Otherwise the floor switch is offered only once the floor filter holds a
						// value.
						if (activity.mapView.isReady()) {
							activity.floorSpinner.setSelection(fix.floorIndex);

						} else if (!Double.isNaN(activity.geoUtils.floorFilter.getValue())) {
							activity.setFloorSwitchVisible(true);
						}

						// Markers and lines are cleared whenever the guess differs from the
						// selected floor or the filter has no value yet.
						activity.markerLayer.getItems().clear();
						activity.lineLayer.getItems().clear();
					}

					final double lat = activity.geoUtils.getLatitude();
					final double lon = activity.geoUtils.getLongitude();

					if (lat < Math.abs(90) && lon < Math.abs(180)) {
						activity.positionBuffer.add(new GeoPoint(lat, lon));
					}

					// The overlays are redrawn from the updated buffer on every valid guess.
					activity.refreshStarOverlay();
					activity.refreshCircleOverlay();

					// Overlays refresh only while the map is centre-locked.
					if (activity.mapView.isCenterLocked()) {
						activity.mapView.refreshOverlays();

					}

				}

				// While a geofence is being built, every result adds a point, and reaching
				// measurementPoints stops it.
				if (!(activity.constructClickListener.idle)) {
					// Before the first position the trail has no point to add.
					if (activity.positionBuffer.getLatest() != null)
						activity.pendingMeasurement.addPoint(activity.positionBuffer.getLatest());
					// pointCount rises on every broadcast during construction, even when no point
					// could be added.
					activity.pointCount++;
					if (activity.pointCount == activity.measurementPoints) {
						activity.constructClickListener.onClick(null);
					}
				} else {
					// Both positions are passed longitude first, then latitude.
					activity.geoUtils.compareWithReference(activity.geoUtils.getLongitude(),
							activity.geoUtils.getLatitude(),
							activity.locationMarker.getPosition().longitude,
							activity.locationMarker.getPosition().latitude);
				}

				break;

			default:
				break;
			}
		}
	}
}
