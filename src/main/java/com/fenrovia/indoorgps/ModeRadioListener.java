package com.fenrovia.indoorgps;

import android.widget.RadioGroup;

/**
 * Switches between build and apply mode; other ids are ignored.
 */
class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
	final MainActivity activity;

	ModeRadioListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == activity.buildModeButton.getId())
			activity.enterBuildMode();
		else if (checkedId == activity.applyModeButton.getId())
			activity.enterApplyMode();

	}
}
