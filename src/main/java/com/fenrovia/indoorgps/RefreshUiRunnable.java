/*
 * After a successful reload, clears the list dialog's message text, replaces the shown buildings
 * with the account manager's list and stops the refresh spinner.
 */
package com.fenrovia.indoorgps;

class RefreshUiRunnable implements Runnable {

    final RefreshCallback refreshCallback;

    RefreshUiRunnable(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void run() {
        this.refreshCallback.refreshListener.activity.cloudListDialog.messageView.setText("");
        this.refreshCallback.refreshListener.activity.cloudListDialog.setBuildings(this.refreshCallback.refreshListener.activity.accountManager.getBuildings());
        this.refreshCallback.refreshListener.activity.cloudListDialog.refreshLayout.setRefreshing(false);
    }
}
