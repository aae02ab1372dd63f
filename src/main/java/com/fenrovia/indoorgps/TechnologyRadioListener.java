/*
 * Radio-group handler that switches the positioning technology. For the chosen button it sets the
 * activity's technology index and the engine's positioning mode, saves the choice as a boolean
 * preference, then passes the new index to the activity's technology listener.
 */
package com.fenrovia.indoorgps;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RadioGroup;

class TechnologyRadioListener implements RadioGroup.OnCheckedChangeListener {
  final BaseActivity activity;
  final SharedPreferences preferences;

  TechnologyRadioListener(BaseActivity activity, SharedPreferences preferences) {
    this.activity = activity;
    this.preferences = preferences;
  }

  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
      case R.id.WiFi_radioButton: //wifi
        this.activity.technologyIndex = 0;
        activity.locationEngine.setPositioningMode(2);
        // The stored boolean is true for WiFi and false for BLE; commit writes synchronously,
        // before the listener runs.
        preferences.edit().putBoolean("technologyRadioGroup", true).commit();
        activity.technologyListener.accept(activity.technologyIndex);
        Log.i("BaseActivity", "WIFI_GFP_IMU");
        break;
      case R.id.BTLE_radioButton: //BLE
        activity.technologyIndex = 1;
        activity.locationEngine.setPositioningMode(32);
        preferences.edit().putBoolean("technologyRadioGroup", false).commit();
        activity.technologyListener.accept(activity.technologyIndex);
        Log.i("BaseActivity", "BLE_GFP_IMU");
    }
  }
}
