/*
 * Saves the view dialog's QR link, store link and push name texts back into beaconInfo, then
 * dismisses the dialog.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class OkClickListener implements android.view.View.OnClickListener
{
	final BeaconViewDialog owner;
	OkClickListener(BeaconViewDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
        // Each field is written only when it is missing or has changed, so either way it ends up
        // equal to the view's text; an empty view stores an empty string, not null.
        if(owner.beaconInfo.pushLink==null || !owner.qrCodeView.getText().toString().equals(owner.beaconInfo.pushLink)) {
            owner.beaconInfo.pushLink = owner.qrCodeView.getText().toString();
        }
        if(owner.beaconInfo.storeLink==null || !owner.storeQrCodeView.getText().toString().equals(owner.beaconInfo.storeLink)){
            owner.beaconInfo.storeLink = owner.storeQrCodeView.getText().toString();
        }
        if(owner.beaconInfo.pushName==null || !owner.pushNameEdit.getText().toString().equals(owner.beaconInfo.pushName)){
            owner.beaconInfo.pushName = owner.pushNameEdit.getText().toString();
        }
        owner.dismiss();
	}
}
