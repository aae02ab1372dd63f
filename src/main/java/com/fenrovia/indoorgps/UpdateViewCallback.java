/*
 * On each scan update, redraws the activity's beacon overlay so it reflects the latest scan.
 */
package com.fenrovia.indoorgps;

class UpdateViewCallback implements ScanUpdateListener {
	final MainActivity activity;

	UpdateViewCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanUpdated() {
		activity.updateBeaconOverlay();

	}
}
