/*
 * Fills the cloud list dialog with the account manager's current buildings; BuildingSelectCallback
 * posts it on the UI thread.
 */
package com.fenrovia.indoorgps;

class BuildingSelectRunnable implements Runnable {

    final BuildingSelectCallback selectCallback;

    BuildingSelectRunnable(BuildingSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void run() {
        this.selectCallback.activity.cloudListDialog.setBuildings(this.selectCallback.activity.accountManager.getBuildings());
    }
}
