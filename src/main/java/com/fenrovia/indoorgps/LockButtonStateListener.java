package com.fenrovia.indoorgps;

import android.widget.ImageView;

import com.fenrovia.engine.ModeListener;
import com.fenrovia.engine.SailsMapView;

class LockButtonStateListener implements ModeListener {
    final CloudActivity activity;

    LockButtonStateListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onModeChanged(int mode) {
        // pick the lock button icon from the mode flags
        ImageView lockButton = (ImageView) activity.findViewById(R.id.imageLockButton);
        // Both flags must be tested first. Testing LOCK_CENTER alone first would hide the combined
        // case. LOCK_HEADING without LOCK_CENTER shows center1.
        if ((SailsMapView.LOCK_CENTER & mode) == SailsMapView.LOCK_CENTER
                && (SailsMapView.LOCK_HEADING & mode) == SailsMapView.LOCK_HEADING) {
            lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.center3));
        } else if ((SailsMapView.LOCK_CENTER & mode) == SailsMapView.LOCK_CENTER) {
            lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.center2));
        } else {
            lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.center1));
        }
    }
}
