package com.fenrovia.indoorgps;

class ModeChangeListener implements com.fenrovia.engine.LockModeListener{
	final SampleActivity activity;
	ModeChangeListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void onLockModeChanged(int mode) {
		// Centre and rotation locks both set give center3, the centre alone gives center2. Anything
		// else, including the rotation alone,
		// gives center1.
		if ((mode & com.fenrovia.engine.SailsMapView.FOLLOW_POSITION) == com.fenrovia.engine.SailsMapView.FOLLOW_POSITION && (mode & com.fenrovia.engine.SailsMapView.FOLLOW_ROTATION) == com.fenrovia.engine.SailsMapView.FOLLOW_ROTATION)
			activity.lockCenterView.setImageDrawable(activity.getResources().getDrawable(R.drawable.center3));
		else if ((mode & com.fenrovia.engine.SailsMapView.FOLLOW_POSITION) == com.fenrovia.engine.SailsMapView.FOLLOW_POSITION)
			activity.lockCenterView.setImageDrawable(activity.getResources().getDrawable(R.drawable.center2));
		else
			activity.lockCenterView.setImageDrawable(activity.getResources().getDrawable(R.drawable.center1));

	}
}
