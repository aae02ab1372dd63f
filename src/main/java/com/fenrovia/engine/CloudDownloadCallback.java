/*
 * Adapts the cloud client's ResultCallback to BuildingLoadCallback, passing the download result or
 * error message on unchanged; it is the last step after CloudBuildingListCallback starts the
 * download.
 */
package com.fenrovia.engine;

import com.fenrovia.cookie.ResultCallback;

/**
 * Hands the end of a cloud building download on to the engine's caller.
 */
class CloudDownloadCallback implements ResultCallback {
    final BuildingLoadCallback callback;

    CloudDownloadCallback(BuildingLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(String message) {
        callback.onFailure(message);
    }
}
