package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class FloorDialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final MainActivity activity;

  FloorDialogCancelListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.noFloorAdded)
    {
      this.activity.showToast("Please add floor to initialize.", 0);
      this.activity.mapView.mapData.floorRequired = true;
      this.activity.addFloorDialog.show();
      this.activity.positioning.engine.reset();
      this.activity.updateFloorList();
      this.activity.refresh();
    }
    else
    {
      this.activity.floorSelector.setSelection(this.activity.currentFloorIndex);
    }
    this.activity.floorNameInput.setText("");
  }
}
