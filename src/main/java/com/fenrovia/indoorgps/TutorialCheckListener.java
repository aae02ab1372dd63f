/*
 * When the tutorial dialog's button is pressed, it reads the tutorial check box from the dialog's
 * layout and, if the box is checked, stores tutorial_is_shown as true in the activity's private
 * preferences.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;

class TutorialCheckListener implements DialogInterface.OnClickListener {

	final CloudActivity activity;

	final LinearLayout layout;

	TutorialCheckListener(final CloudActivity activity, final LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		CheckBox checkBox = null;
		if (layout == null) {
			checkBox = null;
		} else {
			checkBox = (CheckBox) layout.findViewById(R.id.checkBoxTutorial);
		}

		if (checkBox.isChecked()) {
			SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
			// commit writes synchronously on the calling thread, so the flag is stored before the
			// dialog closes.
			preferences.edit().putBoolean("tutorial_is_shown", true).commit();
		}
	}

}
