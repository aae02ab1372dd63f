/*
 * Click handler that dismisses its dialog, closes the activity's other dialogs and then finishes
 * the activity in every case.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class QuitClickListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  QuitClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.activity.dismissDialogs();
    this.activity.finish();
  }
}
