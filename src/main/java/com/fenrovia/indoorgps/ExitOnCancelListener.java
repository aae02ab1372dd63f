/*
 * Cancel handler that closes every dialog and finishes the activity, but only when it was launched
 * with an action; otherwise cancelling does nothing more.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class ExitOnCancelListener
  implements DialogInterface.OnCancelListener
{
  final MainActivity activity;

  ExitOnCancelListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.launchedWithAction)
    {
      paramDialogInterface.dismiss();
      this.activity.dismissDialogs();
      this.activity.finish();
    }
  }
}
