/*
 * On a click of its view, starts or resumes playback of the activity's tutorial video.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class StartTimerClickListener implements View.OnClickListener {

	final CloudActivity activity;

	StartTimerClickListener(final CloudActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.tutorialVideoView.start();
	}

}
