/*
 * Cancel button of the positioning timeout dialog; it switches the action bar's navigation back to
 * its first item.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class TimeoutCancelClickListener implements DialogInterface.OnClickListener {

    final TimeoutDialogListener timeoutListener;

    TimeoutCancelClickListener(TimeoutDialogListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.timeoutListener.activity.getActionBar().setSelectedNavigationItem(0);
    }
}
