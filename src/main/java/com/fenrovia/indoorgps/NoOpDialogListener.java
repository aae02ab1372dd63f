/*
 * Dialog button handler that takes no action when clicked; it only holds the activity it was
 * given.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
  final BaseActivity activity;

  NoOpDialogListener(BaseActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
