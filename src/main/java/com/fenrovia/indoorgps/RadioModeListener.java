/*
 * Maps the radio choice to a mode: goRadio enters build mode and buildRadio enters locate mode;
 * any other id, such as -1 when the group is cleared, does nothing.
 */
package com.fenrovia.indoorgps;

import android.widget.RadioGroup;

class RadioModeListener implements RadioGroup.OnCheckedChangeListener {
	final CloudActivity activity;

	RadioModeListener(CloudActivity parent) {
		super();
		activity = parent;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == activity.goRadio.getId()) {
			activity.enterBuildMode();
		} else if (checkedId == activity.buildRadio.getId()) {
			activity.enterLocateMode();
		}
	}
}
