/*
 * Replaces any open upload dialog with a new horizontal progress dialog that cannot be cancelled.
 */
package com.fenrovia.indoorgps;

import android.app.ProgressDialog;

class UploadStartRunnable implements Runnable {

    final CloudActivity activity;

    UploadStartRunnable(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }

        this.activity.progressDialog = new ProgressDialog(this.activity);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, the bar that BeaconListUploadCallback
        // advances.
        this.activity.progressDialog.setProgressStyle(1);
        this.activity.progressDialog.setMessage(this.activity.getString(R.string
                .uploading));
        this.activity.progressDialog.setCancelable(false);
        // A max of 100 matches the uploadTotal * 100 / uploadProgress percentage passed to
        // setProgress.
        this.activity.progressDialog.setMax(100);
        this.activity.progressDialog.show();
    }
}
