/*
 * Calls onReplace on the view dialog's action listener, if one is set; unlike move and delete, the
 * dialog stays open.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class ReplaceClickListener implements android.view.View.OnClickListener
{
	final BeaconViewDialog owner;
	ReplaceClickListener(BeaconViewDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if(owner.listener!=null)
			owner.listener.onReplace();
	}
}
