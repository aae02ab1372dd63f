/*
 * Click listener that forwards every click to CloudActivity.startQrScan with request 4; the
 * clicked view is ignored.
 */
package com.fenrovia.indoorgps;

import android.view.View;

/**
 * Starts QR scan mode 4 from the beacon view dialog's first code view.
 */
class FirstCodeScanClickListener implements View.OnClickListener {

	final CloudActivity activity;

	FirstCodeScanClickListener(CloudActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startQrScan(4);
	}
}
