/*
 * AnimationListener for MainActivity. When the animation it is attached to ends, it slides in the
 * control layout with buttonshow and marks the controls as shown; start and repeat events are
 * ignored.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

/**
 * Chains animations: when the first one ends, the control layout slides in with buttonshow.
 */
class MainButtonShowAnimationListener implements AnimationListener {
	final MainActivity activity;

	MainButtonShowAnimationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Animation mAnimation_ = AnimationUtils.loadAnimation(activity,
				R.anim.buttonshow);
		activity.controlLayout.startAnimation(mAnimation_);
		// The layout becomes VISIBLE at once, and the started animation plays as it appears.
		activity.controlLayout.setVisibility(View.VISIBLE);
		// Marks the controls as shown once the second animation starts.
		activity.constructVisible = true;
	}
}
