/*
 * Sets the record button label to the wait-for-stable-results text; ScanListener.onStart posts it
 * with runOnUiThread in mode 0, because views can change only on the UI thread.
 */
package com.fenrovia.indoorgps;

class WaitStableTextRunnable implements Runnable {

	final ScanListener listener;

	WaitStableTextRunnable(final ScanListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.recorder.activity.constructButton
				.setText(listener.recorder.activity.getString(R.string.wait_scanresult_stable));
	}
}
