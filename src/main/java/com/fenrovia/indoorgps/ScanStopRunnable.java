/*
 * Ends a magnetic calibration run: stops calibration, clears pendingSync, which
 * StartScanClickListener checks before starting another run, switches the button icon off and
 * closes the dialog.
 */
package com.fenrovia.indoorgps;

class ScanStopRunnable implements Runnable {
	final CloudActivity activity;

	ScanStopRunnable(CloudActivity parent) {
		super();
		activity = parent;
	}

	@Override
	public void run() {
		activity.locationEngine.endCalibration();
		activity.pendingSync = false;
		activity.magCalibrationButton.setImageResource(R.drawable.caloff);
		// hide the calibration dialog
		activity.magCalibrationDialog.cancel();
	}
}
