/*
 * Starts a magnetic calibration run on click, only in mode 0 and when no run is pending or active,
 * then shows the calibration dialog and schedules refreshTask.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class StartScanClickListener implements View.OnClickListener {
    final CloudActivity activity;

    StartScanClickListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(View arg0) {
        // pendingSync is set below, so a second click before it is cleared cannot start an
        // overlapping run.
        if (!activity.pendingSync && activity.mode == 0
                && activity.locationEngine.isCalibrating() == false) {
            activity.locationEngine.beginCalibration();
            activity.pendingSync = true;
            activity.magCalibrationButton
                    .setImageResource(R.drawable.calon);
            // stop the calibration again after 5.5 seconds
            activity.uiHandler.removeCallbacks(activity.refreshTask);
            activity.uiHandler.postDelayed(activity.refreshTask,
                    5500);
            activity.magCalibrationDialog.show();
        }
    }
}
