/*
 * Confirms the map-north calibration. If the illustration checkbox is checked, it stores the
 * negated current heading as the floor's north angle, closes and resets the dialog, and saves the
 * floor data. Otherwise it only shows a toast.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

class CalibrateNorthListener implements OnClickListener {
	final MainActivity activity;

	CalibrateNorthListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.showIllustrationCheckBox.isChecked()) {
			activity.geoUtils.floor.northAngle = -activity.geoUtils.getHeading();
			activity.setMapNorthDialog.dismiss();
			activity.showIllustrationCheckBox.setChecked(false);
			activity.setMapNorthDialog.setTitle("Cal Map North...");
			activity.geoUtils.saveFloorData();
		} else {
			activity.showToast("Please hide the illustration to confirm your facing-direction first.",
					Toast.LENGTH_LONG);
		}
	}
}
