/*
 * Counts finished uploads on one shared callback instance. When the count reaches the expected
 * total, it uploads the building's beaconlist.xml, which starts the chain through
 * BeaconListUploadedCallback and FloorPackagedCallback; any upload error closes the progress
 * dialog and shows an alert.
 */
package com.fenrovia.indoorgps;

import java.io.File;
import java.io.IOException;

import com.fenrovia.cookie.ResultCallback;

class BeaconListUploadCallback implements ResultCallback {

    final CloudActivity activity;

    BeaconListUploadCallback(CloudActivity activity) {
        this.activity = activity;
    }

    /**
     * synchronized serializes completions on this instance, so the increment and the equality test
     * below cannot interleave and the list upload starts once.
     */
    @Override
    public synchronized void onSuccess(String result) {
        this.activity.uploadTotal++;
        if(this.activity.progressDialog != null) {
            // Gives the percent done for a dialog whose max is 100: for example, 3 of 4 finished
            // gives 3 * 100 / 4 = 75.
            this.activity.progressDialog.setProgress(this.activity.uploadTotal * 100 / this.activity.uploadProgress);
        }

        if(this.activity.uploadTotal == this.activity.uploadProgress) {
            File beaconList = new File(this.activity.buildingDir, "beaconlist.xml");
            // An empty file is created when none exists, so the upload always has a file to send;
            // a creation failure is only printed and the upload still goes ahead.
            if(!beaconList.exists()) {
                try {
                    beaconList.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            this.activity.accountManager.uploadBeaconList(beaconList, new BeaconListUploadedCallback(this));
        }
    }

    @Override
    public void onError(String message) {
        this.activity.hideUploadProgress();
        this.activity.showAlert("Error", message);
    }
}
