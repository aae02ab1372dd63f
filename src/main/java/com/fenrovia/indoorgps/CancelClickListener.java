/*
 * Routes a click on the cancel button to onCancelClick, which dismisses the selector dialog
 * without calling the add listener.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener
{
	final BeaconSelectorDialog dialog;
	CancelClickListener(BeaconSelectorDialog owner)
	{
		this.dialog = owner;
	}
	@Override
	public void onClick(View v) {
		dialog.onCancelClick();
	}
}
