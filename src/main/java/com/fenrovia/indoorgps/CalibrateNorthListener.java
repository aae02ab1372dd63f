package com.fenrovia.indoorgps;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

/**
 * Stores the map north from the current compass heading.
 */
class CalibrateNorthListener implements OnClickListener {
	final MainActivity activity;

	CalibrateNorthListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Confirming requires the illustration checkbox to be checked.
		if (activity.illustrationCheckBox.isChecked()) {
			// North is the negated heading, e.g. heading 30 gives northAngle -30.
			activity.engine.floorData.northAngle = (float) -activity.engine.motionSensor.compass.heading;
			activity.engine.northAngle = activity.engine.floorData.northAngle;
			activity.calNorthDialog.dismiss();
			activity.illustrationCheckBox.setChecked(false);
			activity.calNorthDialog.setTitle("Cal Map North...");
			// Saved after the dialog closes and the checkbox is reset, so the new angle persists.
			activity.engine.saveFloorData();
		} else {
			activity.showToast("Please hide the illustration to confirm your facing-direction first.",
					Toast.LENGTH_LONG);
		}
	}
}
