/*
 * Fills the cloud list dialog with the account manager's buildings each time the dialog is shown,
 * so it reflects the most recently loaded list.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {

    final CloudActivity activity;

    DialogShowListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.activity.cloudListDialog.setBuildings(this.activity.accountManager.getBuildings());
    }
}
