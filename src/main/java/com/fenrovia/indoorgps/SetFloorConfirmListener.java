/*
 * Writes the dialog's choices into the activity's fields, then replaces the set-floor dialog with
 * the picture dialog.
 */
package com.fenrovia.indoorgps;

import android.view.View;

/**
 * Confirms the set-floor dialog: takes the floor number and name, then asks for the floor's map.
 */
class SetFloorConfirmListener
  implements View.OnClickListener
{
  final MainActivity activity;

  SetFloorConfirmListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    // Spinner positions map to floor numbers offset by -10. Position 0 gives -10, and position 10
    // gives 0.
    this.activity.floorNumber = (-10 + this.activity.floorNumberSpinner.getSelectedItemPosition());
    this.activity.mapName = this.activity.floorNumberSpinner.getSelectedItem().toString();
    // The name is kept only if the box is checked and the text is not empty. matches("") is true
    // only for empty text, so a name made of spaces is kept.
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
