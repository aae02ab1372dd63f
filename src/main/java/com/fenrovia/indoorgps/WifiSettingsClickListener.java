/*
 * Dialog button handler that opens the system Wi-Fi settings screen through the stored activity,
 * whichever button was pressed.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {
  final BaseActivity activity;

  WifiSettingsClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
    this.activity.startActivity(intent);
  }
}
