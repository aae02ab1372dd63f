/*
 * Dialog button listener with an empty onClick; the stored activity is never read, so pressing the
 * button changes nothing here.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final CloudActivity activity;

    DismissClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
