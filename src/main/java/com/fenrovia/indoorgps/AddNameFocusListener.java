/*
 * When the selector dialog's push-name field is clicked, makes it focusable, including in touch
 * mode, and requests focus for it.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class AddNameFocusListener implements android.view.View.OnClickListener
{
	final BeaconSelectorDialog dialog;
	AddNameFocusListener(BeaconSelectorDialog owner)
	{
		this.dialog = owner;
	}
	@Override
	public void onClick(View v) {
		dialog.pushNameEdit.setFocusable(true);
		dialog.pushNameEdit.setFocusableInTouchMode(true);
		dialog.pushNameEdit.requestFocus();
	}
}
