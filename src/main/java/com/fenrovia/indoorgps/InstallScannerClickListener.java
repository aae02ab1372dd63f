package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the market page of the barcode scanner app.
 */
class InstallScannerClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	InstallScannerClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android")));
	}
}
