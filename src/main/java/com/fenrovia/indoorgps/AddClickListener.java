/*
 * Forwards a click on the add button to the owning selector dialog's confirmAdd, which notifies
 * the add listener and closes the dialog.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class AddClickListener implements android.view.View.OnClickListener
{
	final BeaconSelectorDialog dialog;
	AddClickListener(BeaconSelectorDialog owner)
	{
		this.dialog = owner;
	}
	@Override
	public void onClick(View v) {
		dialog.confirmAdd();
	}
}
