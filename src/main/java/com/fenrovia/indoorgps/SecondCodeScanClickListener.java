/*
 * Holds the cloud activity directly and asks it for scan mode 6 on each tap, with no state of its
 * own.
 */
package com.fenrovia.indoorgps;

import android.view.View;

/**
 * Starts QR scan mode 6 from the beacon view dialog's second code view.
 */
class SecondCodeScanClickListener implements View.OnClickListener {

	final CloudActivity activity;

	SecondCodeScanClickListener(CloudActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startQrScan(6);
	}
}
