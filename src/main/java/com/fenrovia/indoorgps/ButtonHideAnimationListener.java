/*
 * Chains two animations: when the hide animation it listens to ends, it starts the show animation
 * on startHereLayout and records that the layout is visible.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

/**
 * When the construct controls have finished hiding, shows the Start Here button in their place.
 */
class ButtonHideAnimationListener implements AnimationListener {
	final MainActivity activity;

	ButtonHideAnimationListener(MainActivity activity) {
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
		Animation show = AnimationUtils.loadAnimation(activity, R.anim.buttonshow);
		activity.startHereLayout.startAnimation(show);
		// Visibility is set right after the animation starts so the view is drawn during it, and
		// startHereVisible mirrors that state for MainActivity.
		activity.startHereLayout.setVisibility(View.VISIBLE);
		activity.startHereVisible = true;
	}
}
