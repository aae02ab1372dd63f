/*
 * Posted 2000 ms after BeginWalkTextRunnable, it sets the record button label back to STOP through
 * that runnable's listener.
 */
package com.fenrovia.indoorgps;

class StopTextRunnable implements Runnable {

	final BeginWalkTextRunnable listener;

	StopTextRunnable(final BeginWalkTextRunnable listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.listener.recorder.activity.constructButton.setText("STOP");
	}
}
