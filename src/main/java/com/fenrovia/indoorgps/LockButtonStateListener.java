package com.fenrovia.indoorgps;

import android.widget.ImageView;

import com.fenrovia.engine.LockModeListener;
import com.fenrovia.engine.SailsMapView;

class LockButtonStateListener implements LockModeListener {
    final CloudActivity activity;

    LockButtonStateListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onLockModeChanged(int mode) {
        // pick the lock button icon from the mode flags
        ImageView lockButton = (ImageView) activity.findViewById(R.id.imageLockButton);
        // Both flags must be tested first. Testing FOLLOW_POSITION alone first would hide the combined
        // case. FOLLOW_ROTATION without FOLLOW_POSITION shows center1.
        if ((SailsMapView.FOLLOW_POSITION & mode) == SailsMapView.FOLLOW_POSITION
                && (SailsMapView.FOLLOW_ROTATION & mode) == SailsMapView.FOLLOW_ROTATION) {
            lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.center3));
        } else if ((SailsMapView.FOLLOW_POSITION & mode) == SailsMapView.FOLLOW_POSITION) {
            lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.center2));
        } else {
            lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.center1));
        }
    }
}
