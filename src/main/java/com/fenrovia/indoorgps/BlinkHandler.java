/*
 * Blinks the activity's heart image by sending itself message 0 on a delay; each delivery flips
 * the image between visible and invisible and reschedules itself 500 ms later until running is
 * false.
 */
package com.fenrovia.indoorgps;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

// Toggles the heart image every 500 ms while running
class BlinkHandler extends Handler {
	public boolean running;

	/**
	 * Weak, so a queued blink does not keep a finished activity alive; once it is cleared the
	 * toggle is skipped but rescheduling goes on.
	 */
	WeakReference activityRef;

	BlinkHandler(final CloudActivity activity) {
		running = true;

		activityRef = new WeakReference(activity);
	}

	public void scheduleBlink(final long delay) {
		// Dropping pending messages first keeps at most one blink queued, so repeated calls don't
		// make it blink faster.
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}

	@Override
	public void handleMessage(final Message message) {
		if (running) {

			if (activityRef.get() != null) {
				if (((CloudActivity) activityRef.get()).heartImageView.isShown()) {
					((CloudActivity) activityRef.get()).heartImageView.setVisibility(View.INVISIBLE);
				}

				else {
					((CloudActivity) activityRef.get()).heartImageView.setVisibility(View.VISIBLE);
				}
			}

			scheduleBlink(500);
		}
	}
}
