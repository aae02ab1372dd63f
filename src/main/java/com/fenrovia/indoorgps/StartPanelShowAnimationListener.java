/*
 * Used as the end step of a two-part animation chain: the next step starts only when the watched
 * animation finishes. The start and repeat hooks do nothing.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Runs after the side buttons slid out. It slides the start-here panel in and marks it as shown.
 */
class StartPanelShowAnimationListener implements Animation.AnimationListener {

	final CloudActivity activity;

	StartPanelShowAnimationListener(final CloudActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		Animation buttonShow = AnimationUtils.loadAnimation(activity, R.anim.buttonshow);
		activity.startHereView.startAnimation(buttonShow);
		activity.startHereView.setVisibility(View.VISIBLE);
		// The flag is set as soon as the slide-in starts, not when it finishes, so it can read
		// true while the panel is still moving.
		activity.startPanelShown = true;
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

}
