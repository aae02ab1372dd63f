/*
 * Dialog button listener that performs no action of its own when its button is clicked.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class KeepDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	KeepDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
