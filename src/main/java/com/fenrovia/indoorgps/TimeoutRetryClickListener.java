/*
 * Retry button of the positioning timeout dialog; it restarts positioning in the activity's
 * location engine.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class TimeoutRetryClickListener implements DialogInterface.OnClickListener {

    final TimeoutDialogListener timeoutListener;

    TimeoutRetryClickListener(TimeoutDialogListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.timeoutListener.activity.locationEngine.restartPositioning();
    }
}
