/*
 * A single tap handler that reaches the activity through its owning dialog listener at click time,
 * rather than holding the activity itself, and keeps no state of its own.
 */
package com.fenrovia.indoorgps;

import android.view.View;

/**
 * Starts QR scan mode 3 from the dialog's beacon QR code view.
 */
class PushLinkScanClickListener implements View.OnClickListener{
	final ShowDialogClickListener owner;
	
	PushLinkScanClickListener(ShowDialogClickListener parent){
		super();
		owner = parent;
	}
	@Override
	public void onClick(View v) {
		owner.activity.startQrScan(3);
	}
}
