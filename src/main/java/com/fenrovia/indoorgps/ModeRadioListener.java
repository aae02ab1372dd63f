/*
 * Switches the activity between build and locate modes as the mode radio group changes; a checked
 * id matching neither radio button is ignored.
 */
package com.fenrovia.indoorgps;

import android.widget.RadioGroup;

class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
	final MainActivity activity;

	ModeRadioListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == activity.buildRadio.getId())
			activity.resetToBuildMode();
		else if (checkedId == activity.goRadio.getId())
			activity.enterLocateMode();

	}
}
