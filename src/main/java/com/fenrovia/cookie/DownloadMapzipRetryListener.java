/*
 * Callback for the re-login that follows a 302 on the map zip download: success restarts the
 * download with the original callback, and failure forwards the error to that callback.
 */
package com.fenrovia.cookie;

class DownloadMapzipRetryListener implements ResultCallback {
    final DownloadMapzipTask task;

    DownloadMapzipRetryListener(DownloadMapzipTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String responseStr) {
        task.owner.downloadMapzip(task.callback);
    }

    @Override
    public void onError(String errorMsg) {
        task.callback.onError(errorMsg);
    }

}
