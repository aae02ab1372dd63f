/*
 * When the view dialog's push-name field is clicked, makes it focusable, including in touch mode,
 * and requests focus for it.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class ViewNameFocusListener implements android.view.View.OnClickListener
{
	final BeaconViewDialog owner;
	ViewNameFocusListener(BeaconViewDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.pushNameEdit.setFocusable(true);
		owner.pushNameEdit.setFocusableInTouchMode(true);
		owner.pushNameEdit.requestFocus();
	}
}
