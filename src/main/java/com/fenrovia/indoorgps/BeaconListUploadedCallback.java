/*
 * Second step of the upload chain: once the beacon list is on the server, it asks the account
 * manager to package the map zip. On failure it closes the progress dialog, shows an alert and
 * logs the server message.
 */
package com.fenrovia.indoorgps;

import android.util.Log;

import com.fenrovia.cookie.ResultCallback;

class BeaconListUploadedCallback implements ResultCallback {

    final BeaconListUploadCallback uploadCallback;

    BeaconListUploadedCallback(BeaconListUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onSuccess(String result) {
        this.uploadCallback.activity.accountManager.packageMapzip(new FloorPackagedCallback(this));
    }

    @Override
    public void onError(String message) {
        this.uploadCallback.activity.hideUploadProgress();
        this.uploadCallback.activity.showAlert("Error", "Upload beacon list error");
        Log.e("uploadBeaconListXML", message);
    }
}
