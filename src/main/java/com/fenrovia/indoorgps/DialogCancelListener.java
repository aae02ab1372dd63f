package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final MainActivity activity;

  DialogCancelListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.mapView.mapData.floorRequired)
    {
      this.activity.floorSetupDialog.dismiss();
      this.activity.addFloorDialog.show();
    }
    else
    {
      this.activity.floorSetupDialog.dismiss();
    }
    this.activity.floorSetupActive = false;
  }
}
