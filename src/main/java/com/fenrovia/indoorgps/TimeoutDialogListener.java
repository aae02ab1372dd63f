/*
 * Reacts to position fixing: start and stop are ignored, and a timeout shows a dialog. Its Cancel
 * button resets the action bar to the first navigation item, and its Retry button restarts
 * positioning in the location engine.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;

import com.fenrovia.engine.PositionFixListener;

class TimeoutDialogListener implements PositionFixListener {

    final CloudActivity activity;

    TimeoutDialogListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onTimeout() {
        (new AlertDialog.Builder(this.activity)).setTitle("Position Fixing Timeout").setMessage(this.activity.getResources()
                .getString(R.string.location_timeout_message)).setNegativeButton("Cancel", new TimeoutCancelClickListener
                        (this)).setPositiveButton("Retry", new TimeoutRetryClickListener(this)).show();
    }
}
