/*
 * Stops the refresh spinner and shows the error message; both calls touch views, which is why
 * RefreshCallback posts this to the UI thread.
 */
package com.fenrovia.indoorgps;

class RefreshErrorRunnable implements Runnable {

    final RefreshCallback refreshCallback;
    final String message;

    RefreshErrorRunnable(RefreshCallback refreshCallback, String message) {
        this.refreshCallback = refreshCallback;
        this.message = message;
    }

    @Override
    public void run() {
        this.refreshCallback.refreshListener.activity.cloudListDialog.refreshLayout.setRefreshing(false);
        this.refreshCallback.refreshListener.activity.showError(this.message);
    }
}
