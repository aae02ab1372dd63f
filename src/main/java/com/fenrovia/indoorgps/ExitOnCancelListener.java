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
    if (this.activity.finishOnExit)
    {
      paramDialogInterface.dismiss();
      this.activity.returnToMainMenu();
      this.activity.finish();
    }
  }
}
