/*
 * Calls onMove on the view dialog's action listener, if one is set, then always dismisses the
 * dialog.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class MoveClickListener implements android.view.View.OnClickListener
{
	final BeaconViewDialog owner;
	MoveClickListener(BeaconViewDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if(owner.listener!=null)
			owner.listener.onMove();
		owner.dismiss();
	}
}
