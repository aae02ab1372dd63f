/*
 * Cancel handler for the set-floor dialog. A building with no floors yet cannot continue, so the
 * dialog is reopened and the floor data and overlay are refreshed; otherwise the floor spinner
 * goes back to its previous selection. The floor name field is cleared in both cases.
 */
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
    if (this.activity.geoUtils.building.floors.isEmpty())
    {
      this.activity.showToast("Please add floor to initialize.", 0);
      // floorRequired lets the add-picture cancel handler send the user back to this dialog.
      this.activity.floorRequired = true;
      this.activity.setFloorDialog.show();
      // The data refresh and overlay update run after show() so the reopened dialog and map match
      // the current building.
      this.activity.geoUtils.refreshData();
      this.activity.floorAdapter.notifyDataSetChanged();
      this.activity.updateBeaconOverlay();
    }
    else
    {
      // lastFloorIndex reverts the spinner choice made before the cancel.
      this.activity.floorSpinner.setSelection(this.activity.lastFloorIndex);
    }
    this.activity.floorNameEdit.setText("");
  }
}
