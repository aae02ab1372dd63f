/*
 * Click handler that closes its dialog and all other dialogs, and finishes the activity only when
 * it was launched with an action.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class ExitConfirmListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  ExitConfirmListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.activity.dismissDialogs();
    // Without a launch action the activity stays open with no dialog showing.
    if (this.activity.launchedWithAction)
      this.activity.finish();
  }
}
