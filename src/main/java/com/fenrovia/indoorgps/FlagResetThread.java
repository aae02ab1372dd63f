/*
 * Runs on its own thread, so the scan callback is not blocked while the recorder stays paused for
 * waitingTime milliseconds.
 */
package com.fenrovia.indoorgps;

// Pauses the recorder for the scan delay
class FlagResetThread extends Thread {

	final ScanListener listener;

	FlagResetThread(final ScanListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.recorder.paused = true;
		try {
			Thread.sleep(listener.recorder.activity.waitingTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		listener.recorder.paused = false;
	}

}
