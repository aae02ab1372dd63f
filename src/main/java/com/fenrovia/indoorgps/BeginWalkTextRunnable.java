/*
 * Sets the record button label to the begin-to-walk text, then, 2000 ms later, lets
 * StopTextRunnable set it to STOP.
 */
package com.fenrovia.indoorgps;

import android.os.Handler;

class BeginWalkTextRunnable implements Runnable {

	final ScanListener listener;

	BeginWalkTextRunnable(final ScanListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.recorder.activity.constructButton.setText(listener.recorder.activity.getString(R.string.begin_to_walk));
		// new Handler() binds to the calling thread's looper, so this must run on a looper thread
		// such as the UI thread.
		final Handler handler = new Handler();

		handler.postDelayed(new StopTextRunnable(this), 2000);
	}
}
