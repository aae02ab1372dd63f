/*
 * Reopens the cloud building list with the activity's login callback when the retry button is
 * pressed.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class RetryActionClickListener implements DialogInterface.OnClickListener {

    final CloudActivity activity;

    RetryActionClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showCloudList(this.activity.loginCallback);
    }
}
