/*
 * Switches the north-calibration dialog between two views. Checking the box starts calibration,
 * hides the illustration and prompt text and docks the dialog at the screen bottom with no
 * dimming. Unchecking ends calibration and shows them again.
 */
package com.fenrovia.indoorgps;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

class IllustrationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final BaseActivity activity;

	IllustrationToggleListener(BaseActivity parent) {
		super();
		activity = parent;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.locationEngine.beginCalibration();
			activity.illustrationImageView.setVisibility(View.GONE);
			activity.setMapNorthTextView.setVisibility(View.GONE);
			// move the dialog to the bottom and stop dimming the map behind it
			Window window = activity.setMapNorthDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			// Clearing only the dim bit keeps any other window flags as they were.
			lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(lp);
		} else {
			// The bottom gravity and dim flag are not restored here, so the dialog keeps its
			// docked placement.
			activity.locationEngine.endCalibration();
			activity.illustrationImageView.setVisibility(View.VISIBLE);
			activity.setMapNorthTextView.setVisibility(View.VISIBLE);
		}
	}
}
