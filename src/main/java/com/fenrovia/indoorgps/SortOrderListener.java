/*
 * Radio-group handler that sets the activity's sortByPower flag: true for the power button, false
 * for the ID button, unchanged for other ids.
 */
package com.fenrovia.indoorgps;

import android.widget.RadioGroup;

class SortOrderListener implements RadioGroup.OnCheckedChangeListener {
  final BeaconScanActivity activity;

  SortOrderListener(BeaconScanActivity activity) {
    this.activity = activity;
  }

  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
      case R.id.radioSortPower:
        this.activity.sortByPower = true;
        break;
      case R.id.radioSortID:
        this.activity.sortByPower = false;
    }
  }
}
