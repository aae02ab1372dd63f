/*
 * Asks the user to confirm deleting the beacon shown in the view dialog; only the yes button acts,
 * through DeleteConfirmListener, while no just closes the prompt.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements android.view.View.OnClickListener
{
	final BeaconViewDialog owner;
	DeleteClickListener(BeaconViewDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(owner.getContext());
		confirmBuilder.setTitle(R.string.warning)
			.setMessage(R.string.beacon_delete)
			.setPositiveButton(R.string.yes, new DeleteConfirmListener(this))
			.setNegativeButton(R.string.no, null).show();
	}
}
