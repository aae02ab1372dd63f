/*
 * Runs once the current building's floors have loaded: it shows the upload progress dialog and
 * writes the per-floor files for the chosen technology. On error it shows an alert and hides the
 * progress dialog.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.cookie.ResultCallback;

class BuildingSaveCallback implements ResultCallback {

    final LoadBuildingDataCallback dataCallback;

    BuildingSaveCallback(LoadBuildingDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void onSuccess(String result) {
        this.dataCallback.activity.showUploadProgress();
        // one zip per floor of the technology shown: rss.zip for Wi-Fi, btle.zip for BLE
        if (this.dataCallback.activity.technologyIndex == 0) {
            this.dataCallback.activity.saveRssFiles();
        } else {
            this.dataCallback.activity.saveBtleFiles();
        }
    }

    @Override
    public void onError(String message) {
        this.dataCallback.activity.showAlert("Error", message);
        this.dataCallback.activity.hideUploadProgress();
    }
}
