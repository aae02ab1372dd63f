/*
 * When the animation it watches ends, it starts the buttonshow animation on the control layout,
 * makes that layout visible and sets sideButtonShown, so the control buttons appear only after the
 * first animation finishes.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ButtonShowAnimationListener implements Animation.AnimationListener {

	final CloudActivity activity;

	ButtonShowAnimationListener(final CloudActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		Animation buttonShow = AnimationUtils.loadAnimation(activity, R.anim.buttonshow);
		activity.controlLayout.startAnimation(buttonShow);
		activity.controlLayout.setVisibility(View.VISIBLE);
		// Other code can read this flag to know the controls are showing.
		activity.sideButtonShown = true;
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

}
