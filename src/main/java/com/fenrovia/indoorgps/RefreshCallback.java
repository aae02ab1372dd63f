/*
 * Moves the result of a pull-to-refresh building reload onto the UI thread: success runs
 * RefreshUiRunnable, and failure runs RefreshErrorRunnable with the message.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.cookie.ResultCallback;

class RefreshCallback implements ResultCallback {

    final RefreshLayoutListener refreshListener;

    RefreshCallback(RefreshLayoutListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onSuccess(String result) {
        this.refreshListener.activity.runOnUiThread(new RefreshUiRunnable(this));
    }

    @Override
    public void onError(String message) {
        this.refreshListener.activity.runOnUiThread(new RefreshErrorRunnable(this, message));
    }
}
