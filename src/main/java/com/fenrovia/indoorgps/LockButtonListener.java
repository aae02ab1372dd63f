/*
 * Updates the lock button image whenever the map's lock mode changes, reading the mode as a set of
 * bit flags.
 */
package com.fenrovia.indoorgps;

import android.widget.ImageView;

import com.fenrovia.engine.LockModeListener;
import com.fenrovia.engine.SailsMapView;

class LockButtonListener implements LockModeListener {
	final MainActivity activity;

	LockButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLockModeChanged(int mLockMode) {
		ImageView mImageView = (ImageView) activity
				.findViewById(R.id.imageLockButton);
		// With both follow flags set the image is center3, with position alone it is center2, and
		// any other mode, including rotation alone, gets center1.
		if ((SailsMapView.FOLLOW_POSITION & mLockMode) == SailsMapView.FOLLOW_POSITION
				&& (SailsMapView.FOLLOW_ROTATION & mLockMode) == SailsMapView.FOLLOW_ROTATION) {
			mImageView.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.center3));
		} else if ((SailsMapView.FOLLOW_POSITION & mLockMode) == SailsMapView.FOLLOW_POSITION) {
			mImageView.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.center2));
		} else {
			mImageView.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.center1));
		}
	}
}
