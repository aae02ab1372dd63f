/*
 * Shows the activity's prepared error dialog as a Runnable, so it can be posted to the UI thread.
 */
package com.fenrovia.indoorgps;

class ShowDialogRunnable implements Runnable {

    final CloudActivity activity;

    ShowDialogRunnable(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.errorDialogBuilder.show();
    }
}
