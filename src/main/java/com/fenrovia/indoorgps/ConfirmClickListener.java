/*
 * Signs the user out of the activity when its dialog button is pressed.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final CloudActivity activity;

    ConfirmClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.signOut();
    }
}
