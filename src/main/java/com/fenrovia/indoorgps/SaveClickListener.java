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
    // the package folder is emptied and the open building written into it again
    this.activity.deleteRecursive(this.activity.buildingPackageDir);
    this.activity.buildingPackageDir.mkdir();
    this.activity.saveMapState();
  }
}
