package com.fenrovia.indoorgps;

class ModeChangeListener implements com.fenrovia.engine.do_{
	final SampleActivity activity;
	ModeChangeListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void a(int mode) {
		// q and r both set give center3, q alone gives center2. Anything else, including r alone,
		// gives center1.
		if ((mode & com.fenrovia.engine.dj.q) == com.fenrovia.engine.dj.q && (mode & com.fenrovia.engine.dj.r) == com.fenrovia.engine.dj.r)
			activity.lockCenterView.setImageDrawable(activity.getResources().getDrawable(R.drawable.center3));
		else if ((mode & com.fenrovia.engine.dj.q) == com.fenrovia.engine.dj.q)
			activity.lockCenterView.setImageDrawable(activity.getResources().getDrawable(R.drawable.center2));
		else
			activity.lockCenterView.setImageDrawable(activity.getResources().getDrawable(R.drawable.center1));

	}
}
