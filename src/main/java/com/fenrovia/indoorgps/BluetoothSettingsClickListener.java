/*
 * Dialog button handler that opens the system Bluetooth settings screen through the stored
 * activity, whichever button or dialog triggered it.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.content.Intent;

class BluetoothSettingsClickListener implements DialogInterface.OnClickListener {
  final BaseActivity activity;

  BluetoothSettingsClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
    this.activity.startActivity(intent);
  }
}
