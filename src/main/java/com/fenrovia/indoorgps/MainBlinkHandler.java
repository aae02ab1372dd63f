/*
 * Blinks MainActivity's REC indicator by posting message 0 to itself. scheduleBlink queues the
 * message, and each handled message flips the indicator's visibility and queues the next one 500
 * ms later, so a full on-off cycle takes 1 s.
 */
package com.fenrovia.indoorgps;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Toggles the REC indicator every 500 ms while blinking is true.
 */
class MainBlinkHandler extends Handler {
    /**
     * Starts true. Clearing it ends the chain at the next message and leaves the indicator at its
     * current visibility.
     */
    public boolean blinking = true;
    /**
     * A weak reference, so pending messages do not keep the activity alive.
     */
    WeakReference activityRef;

    MainBlinkHandler(MainActivity activity) {
        activityRef = new WeakReference(activity);
    }

    public void scheduleBlink(long delayMillis) {
        // Removing queued messages first keeps only one blink chain running.
        this.removeMessages(0);
        this.sendMessageDelayed(this.obtainMessage(0),
                delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once blinking is false, the next message stops rescheduling.
        if (blinking) {

            if (activityRef.get() != null) {
                // isShown also checks the ancestors, so an indicator hidden by a parent is set
                // VISIBLE.
                if (((MainActivity) activityRef.get()).heartImageView
                        .isShown())
                    ((MainActivity) activityRef.get()).heartImageView
                            .setVisibility(View.INVISIBLE);
                else
                    ((MainActivity) activityRef.get()).heartImageView
                            .setVisibility(View.VISIBLE);
            }
            // Rescheduled even after the activity has been collected, until blinking is cleared.
            scheduleBlink(500L);
        }
    }
}
