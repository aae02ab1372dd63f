package com.fenrovia.indoorgps;

import android.view.View;

class ConfirmClickListener2
  implements View.OnClickListener
{
  final MainActivity activity;

  ConfirmClickListener2(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.newFloorNumber = (-10 + this.activity.newFloorSpinner.getSelectedItemPosition());
    this.activity.newFloorLabel = this.activity.newFloorSpinner.getSelectedItem().toString();
    if ((this.activity.floorNameInput.getText().toString().matches("")) || (!this.activity.customNameCheckBox.isChecked()))
      this.activity.customFloorName = "";
    else
      this.activity.customFloorName = this.activity.floorNameInput.getText().toString();
    this.activity.mapView.startPoint = null;
    this.activity.mapView.endPoint = null;
    this.activity.floorSetupActive = true;
    this.activity.floorSetupDialog.show();
    this.activity.floorNameInput.setText("");
    this.activity.addFloorDialog.dismiss();
  }
}
