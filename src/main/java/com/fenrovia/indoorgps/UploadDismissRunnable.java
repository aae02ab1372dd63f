/*
 * Closes the upload progress dialog if one exists and clears the field, so
 * BeaconListUploadCallback's null check skips any later progress updates.
 */
package com.fenrovia.indoorgps;

class UploadDismissRunnable implements Runnable {

    final CloudActivity activity;

    UploadDismissRunnable(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        this.activity.progressDialog = null;
    }
}
