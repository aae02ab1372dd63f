package com.fenrovia.indoorgps;

import android.content.DialogInterface;

import java.io.File;

class FileNameInputListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  FileNameInputListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str = this.activity.packageNameInput.getText().toString();
    if (!str.isEmpty())
    {
      this.activity.packageFile = new File(this.activity.packageDir, str);
      this.activity.savePackage();
      this.activity.packageNameInput.setText("");
    }
    else
    {
      this.activity.showToast("No input! Back to main menu.", 1);
      paramDialogInterface.dismiss();
      this.activity.returnToMainMenu();
      if (this.activity.finishOnExit)
        this.activity.finish();
    }
  }
}
