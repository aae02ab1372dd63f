/*
 * On success it shows an indeterminate, non-cancelable progress dialog and starts the map zip
 * download, handing the dialog to ProgressDoneCallback to dismiss; errors are ignored.
 */
package com.fenrovia.indoorgps;

import android.app.ProgressDialog;

import com.fenrovia.cookie.ResultCallback;

class ProgressStartCallback implements ResultCallback {

    final CloudActivity activity;

    ProgressStartCallback(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        ProgressDialog dialog;
        dialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.processing), true, false);
        this.activity.accountManager.downloadMapzip(new ProgressDoneCallback(this, dialog));
    }

    @Override
    public void onError(String message) {
    }
}
