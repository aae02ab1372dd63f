/*
 * Shows a message through one toast stored on the activity. The toast is created on first use and
 * afterwards reused with the new text and duration, so each message takes the place of the
 * previous one.
 */
package com.fenrovia.indoorgps;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final MainActivity activity;
    final String message;
    final int duration;

    ToastRunnable(MainActivity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (activity.toast == null) {
            activity.toast = Toast.makeText(activity, message, duration);
        } else {
            activity.toast.setText(message);
            activity.toast.setDuration(duration);
        }
        activity.toast.show();
    }
}
