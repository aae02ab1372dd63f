package com.fenrovia.indoorgps;

import android.widget.Toast;

// Shows the text on the activity's single toast, reusing it when it already exists
class ToastShowTask implements Runnable {

	final CloudActivity activity;

	final String text;

	final int duration;

	ToastShowTask(final CloudActivity activity, final String text, final int duration) {
		this.activity = activity;
		this.text = text;
		this.duration = duration;
	}

	@Override
	public void run() {
		// One toast is kept on the activity, so a new message replaces the one showing instead of
		// queueing behind it.
		if (activity.toast == null) {
			activity.toast = Toast.makeText(activity, text, duration);
		} else {
			activity.toast.setText(text);
			activity.toast.setDuration(duration);
		}

		activity.toast.show();
	}

}
