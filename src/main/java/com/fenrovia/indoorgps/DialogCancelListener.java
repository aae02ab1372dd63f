/*
 * Cancel handler for the add-picture dialog that always closes it and clears reloadOnResult. While
 * a floor is still required, it then reopens the floor dialog.
 */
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
    if (this.activity.floorRequired)
    {
      this.activity.addPictureDialog.dismiss();
      // The floor dialog is shown only after the picture dialog is dismissed, so the user goes
      // straight back to adding a floor.
      this.activity.setFloorDialog.show();
    }
    else
    {
      this.activity.addPictureDialog.dismiss();
    }
    // Cleared on both paths, so a cancelled picture request never reloads anything when a result
    // comes back.
    this.activity.reloadOnResult = false;
  }
}
