/*
 * Cancel handler for the building-name dialog. It clears the typed name, then either closes
 * everything and finishes an activity launched with an action, or just dismisses the name dialog.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

class InputCancelListener
  implements DialogInterface.OnCancelListener
{
  final MainActivity activity;

  InputCancelListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    // Cleared first on both paths, so a cancelled name is not offered again the next time the
    // dialog opens.
    this.activity.buildingNameEdit.setText("");
    if (this.activity.launchedWithAction)
    {
      paramDialogInterface.dismiss();
      this.activity.dismissDialogs();
      this.activity.finish();
    }
    else
    {
      this.activity.buildingNameDialog.dismiss();
    }
  }
}
