/*
 * Shows the building-not-found alert; LoadBuildingDataCallback posts it to the UI thread when the
 * saved building id matches no listed building.
 */
package com.fenrovia.indoorgps;

class BuildingNotFoundRunnable implements Runnable {

    final LoadBuildingDataCallback dataCallback;

    BuildingNotFoundRunnable(LoadBuildingDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void run() {
        this.dataCallback.activity.showAlert("Error", "cannot find the building in SAILS cloud");
    }
}
