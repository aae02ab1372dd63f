/*
 * The scan request is fixed once in the constructor, depending on which owner creates the
 * listener. Every tap passes that request unchanged to the activity's startQrScan.
 */
package com.fenrovia.indoorgps;

import android.view.View;

/**
 * A tap on a QR code field scans a code into it: the add-beacon dialog's field (request 3) or the
 * beacon view's field (request 4).
 */
class QrCodeClickListener implements View.OnClickListener {
	final MainActivity activity;
	final int requestCode;

	QrCodeClickListener(MainActivity activity) {
		this.activity = activity;
		this.requestCode = 4;
	}

	/**
	 * The add-beacon owner lends its own activity, so both constructors end up holding the same
	 * kind of activity.
	 */
	QrCodeClickListener(AddBeaconClickListener owner) {
		this.activity = owner.activity;
		this.requestCode = 3;
	}

	@Override
	public void onClick(View v) {
		activity.startQrScan(requestCode);
	}
}
