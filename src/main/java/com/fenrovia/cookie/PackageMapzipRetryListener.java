/*
 * Callback for the re-login that follows a 302 on packaging: success calls packageMapzip again
 * with the original callback, and failure forwards the error.
 */
package com.fenrovia.cookie;

class PackageMapzipRetryListener implements ResultCallback {
    final PackageMapzipTask task;

    PackageMapzipRetryListener(PackageMapzipTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String responseStr) {
        task.owner.packageMapzip(task.callback);
    }

    @Override
    public void onError(String errorMsg) {
        task.callback.onError(errorMsg);
    }

}
