/*
 * Reacts to the location engine loading a cloud building: success posts ShowMapRunnable to display
 * the map on the UI thread, and failure is ignored.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.engine.BuildingLoadCallback;

class LoadBuildingCallback implements BuildingLoadCallback {

    final LoadBuildingRunnable runnable;

    LoadBuildingCallback(LoadBuildingRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(String result) {
        this.runnable.activity.runOnUiThread(new ShowMapRunnable(this));
    }

    @Override
    public void onFailure(String message) {
    }
}
