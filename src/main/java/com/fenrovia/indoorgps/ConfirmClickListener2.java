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
    this.activity.floorNumber = (-10 + this.activity.floorNumberSpinner.getSelectedItemPosition());
    this.activity.mapName = this.activity.floorNumberSpinner.getSelectedItem().toString();
    if ((this.activity.floorNameEdit.getText().toString().matches("")) || (!this.activity.setFloorCheckBox.isChecked()))
      this.activity.floorName = "";
    else
      this.activity.floorName = this.activity.floorNameEdit.getText().toString();
    this.activity.mapView.resetMarkers();
    this.activity.reloadOnResult = true;
    this.activity.addPictureDialog.show();
    this.activity.floorNameEdit.setText("");
    this.activity.setFloorDialog.dismiss();
  }
}
