/*
 * Scan button handler that toggles the activity's scanner. Stopping reloads settings and clears
 * the graph and count text; starting resets both durations to zero and shows that in their labels
 * and seek bars.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class ScanToggleListener implements View.OnClickListener {
  final BeaconScanActivity activity;

  ScanToggleListener(BeaconScanActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    if (this.activity.scanner.isScanning()) {
      this.activity.loadSettings();
      this.activity.scanner.stopScanning();
      this.activity.graphView.removeAllSeries();
      this.activity.countText.setText("");
      this.activity.scanButton.setText("START SCAN");
    } else {
      this.activity.scanner.startScanning();
      this.activity.scanButton.setText("STOP SCAN");

      // Both durations are zeroed before the labels and seek bars are set, so all three views show
      // the same value.
      this.activity.pickDuration = 0;
      this.activity.initialDuration = 0;

      this.activity.pickDurationText.setText(Integer.toString(this.activity.pickDuration));
      this.activity.initialDurationText.setText(Integer.toString(this.activity.initialDuration));

      this.activity.seekBarPickDuration.setProgress(this.activity.pickDuration);
      this.activity.seekBarInitialDuration.setProgress(this.activity.initialDuration);
    }
  }
}
