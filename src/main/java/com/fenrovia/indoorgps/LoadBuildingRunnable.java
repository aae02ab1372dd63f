/*
 * Asks the location engine to load one fixed cloud building with a fixed token; the result
 * continues in LoadBuildingCallback.
 */
package com.fenrovia.indoorgps;

class LoadBuildingRunnable implements Runnable {

    final CloudActivity activity;

    LoadBuildingRunnable(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.locationEngine.loadCloudBuilding("YOUR_SAILS_TOKEN", "53440ef8f9034b320600071a", new LoadBuildingCallback(this));
    }
}
