/*
 * Retry callback for a floor list that failed to parse. After a new login it marks the same task
 * as reloaded and runs it on a new thread, so a second parse failure is reported instead of
 * retried. Login errors go to the original callback.
 */
package com.fenrovia.cookie;

class LoadFloorsParseRetryListener implements ResultCallback {
    final LoadFloorsTask task;

    LoadFloorsParseRetryListener(LoadFloorsTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String responseStr) {
        task.reloaded = true;
        new Thread(task).start();
    }

    @Override
    public void onError(String errorMsg) {
        task.callback.onError(errorMsg);
    }

}
