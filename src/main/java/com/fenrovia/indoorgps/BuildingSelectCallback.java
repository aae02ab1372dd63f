/*
 * Handles the result of loading the building list: success posts BuildingSelectRunnable so the
 * list dialog is filled on the UI thread, and failure closes the dialog and shows the message.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.cookie.ResultCallback;

class BuildingSelectCallback implements ResultCallback {

    final CloudActivity activity;

    BuildingSelectCallback(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        this.activity.runOnUiThread(new BuildingSelectRunnable(this));
    }

    @Override
    public void onError(String message) {
        this.activity.cloudListDialog.dismiss();
        this.activity.showError(message);
    }
}
