package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class InputCancelListener
  implements DialogInterface.OnCancelListener
{
  final MainActivity activity;

  InputCancelListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.packageNameInput.setText("");
    if (this.activity.finishOnExit)
    {
      paramDialogInterface.dismiss();
      this.activity.returnToMainMenu();
      this.activity.finish();
    }
    else
    {
      this.activity.packageNameDialog.dismiss();
    }
  }
}
