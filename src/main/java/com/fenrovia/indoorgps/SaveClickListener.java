package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class SaveClickListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  SaveClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.deleteRecursive(this.activity.buildingPackageDir);
    this.activity.createNewPackage();
  }
}
