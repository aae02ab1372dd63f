/*
 * Last step of the upload chain. On success it closes the progress dialog, posts the success toast
 * to the UI thread and clears the "unsave" flag that DeleteMarkersClickListener sets. On failure
 * it closes the dialog, shows an alert and logs the message.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.util.Log;

import com.fenrovia.cookie.ResultCallback;

class FloorPackagedCallback implements ResultCallback {

    final BeaconListUploadedCallback uploadedCallback;

    FloorPackagedCallback(BeaconListUploadedCallback uploadedCallback) {
        this.uploadedCallback = uploadedCallback;
    }

    @Override
    public void onSuccess(String result) {
        this.uploadedCallback.uploadCallback.activity.hideUploadProgress();
        this.uploadedCallback.uploadCallback.activity.runOnUiThread(new UploadSuccessToast(this));
        // The flag is cleared only here, so a failure at any earlier step of the chain leaves the
        // building marked unsaved.
        this.uploadedCallback.uploadCallback.activity.getSharedPreferences("cloud_building", Context.MODE_PRIVATE)
                .edit().putBoolean("unsave", false).commit();
    }

    @Override
    public void onError(String message) {
        this.uploadedCallback.uploadCallback.activity.hideUploadProgress();
        this.uploadedCallback.uploadCallback.activity.showAlert("Error", "Package floor error");
        Log.e("packageCurrentBuilding", message);
    }
}
