/*
 * Like the beacon link listener, it reaches the activity through the owning dialog listener at
 * click time and keeps no state.
 */
package com.fenrovia.indoorgps;

import android.view.View;

/**
 * Starts QR scan mode 5 from the dialog's store QR code view.
 */
class StoreLinkScanClickListener implements View.OnClickListener{
	final ShowDialogClickListener owner;
	
	StoreLinkScanClickListener(ShowDialogClickListener parent){
		super();
		owner = parent;
	}
	@Override
	public void onClick(View v) {
		owner.activity.startQrScan(5);
	}
}
