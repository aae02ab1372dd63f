/*
 * Sets the current floor's north angle from the compass heading, but only while the illustration
 * checkbox is checked; otherwise it shows a toast and changes nothing.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.widget.Toast;

class ConfirmNorthClickListener implements View.OnClickListener {
	final CloudActivity activity;

	ConfirmNorthClickListener(CloudActivity parent) {
		super();
		activity = parent;
	}

	@Override
	public void onClick(View v) {
		if (activity.showIllustrationCheckBox.isChecked()) {
			// Stores the negated compass heading: a heading of 30 gives a north angle of -30.
			activity.geoUtils.floor.northAngle = -activity.geoUtils.getHeading();
			// The dialog is closed, unchecked and retitled before calibration ends, so it reopens
			// in its initial state.
			activity.setMapNorthDialog.dismiss();
			activity.showIllustrationCheckBox.setChecked(false);
			activity.setMapNorthDialog.setTitle("Cal Map North...");
			activity.locationEngine.endCalibration();
		} else {
			activity.showToast("Please hide the illustration to confirm your facing-direction first.",Toast.LENGTH_LONG);
		}
	}
}
