/*
 * Radio-group handler that sets the static BeaconReading filter factor according to the checked
 * button.
 */
package com.fenrovia.indoorgps;

import android.widget.RadioGroup;

import com.fenrovia.engine.BeaconReading;

class FilterModeListener implements RadioGroup.OnCheckedChangeListener {
  final BeaconScanActivity activity;

  FilterModeListener(BeaconScanActivity activity) {
    this.activity = activity;
  }

  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // The RSSI button sets factor 0 and the IIR button sets 0.98; any other id changes nothing.
    switch (checkedId) {
      case R.id.radioRSSI:
        BeaconReading.setFilterFactor(0.0D);
        break;
      case R.id.radioIIR:
        BeaconReading.setFilterFactor(0.98D);
    }
  }
}
