/*
 * Callback for the re-login that follows a 302 on the building list: success calls loadBuildings
 * again with the original callback, and failure forwards the error.
 */
package com.fenrovia.cookie;

class LoadBuildingsRetryListener implements ResultCallback {
    final LoadBuildingsTask task;

    LoadBuildingsRetryListener(LoadBuildingsTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String responseStr) {
        task.owner.loadBuildings(task.callback);
    }

    @Override
    public void onError(String errorMsg) {
        task.callback.onError(errorMsg);
    }

}
