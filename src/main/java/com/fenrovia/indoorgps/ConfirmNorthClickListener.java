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
		// North is accepted only while the checkbox is checked, i.e. with the illustration hidden.
		if (activity.showIllustrationCheckBox.isChecked()) {
			// Stores the negated view rotation: a view rotated by 30 gives a north rotation of
			// -30.
			activity.engine.currentFloor.northRotation = (float) -activity.engine.viewState.viewFloor.rotation;
			activity.engine.northAngle = activity.engine.currentFloor.northRotation;
			activity.setNorthDialog.dismiss();
			activity.showIllustrationCheckBox.setChecked(false);
			activity.setNorthDialog.setTitle("Cal Map North...");
			activity.engine.endCalibration();
		} else {
			activity.showToast("Please hide the illustration to confirm your facing-direction first.",Toast.LENGTH_LONG);
		}
	}
}
