/*
 * Dialog button handler that asks the system to view the barcode scanner's store listing through a
 * market URI, whichever button was pressed.
 */
package com.fenrovia.indoorgps;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the barcode scanner app that startQrScan needs.
 */
class InstallScannerClickListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	InstallScannerClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.google.zxing.client.android"));
		try {
			// If no app handles market URIs, this throws ActivityNotFoundException, which is
			// caught so the click does not end the activity.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no store app on this device
			e.printStackTrace();
		}
	}
}
