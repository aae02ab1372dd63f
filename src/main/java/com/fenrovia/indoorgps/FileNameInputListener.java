/*
 * Confirm handler for the building-name dialog. A non-empty name becomes a folder under mapsDir,
 * and the activity then creates a new package there. An empty name shows a message and closes the
 * dialogs.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;

import java.io.File;

class FileNameInputListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  FileNameInputListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str = this.activity.buildingNameEdit.getText().toString();
    if (!str.isEmpty())
    {
      // The text is used as typed, with no trimming, so a name of only spaces still counts as
      // input.
      this.activity.buildingPackageDir = new File(this.activity.mapsDir, str);
      this.activity.createNewPackage();
      // Cleared after use so the next time the dialog opens it starts empty.
      this.activity.buildingNameEdit.setText("");
    }
    else
    {
      this.activity.showToast("No input! Back to main menu.", 1);
      paramDialogInterface.dismiss();
      this.activity.dismissDialogs();
      // Only an activity launched with an action is finished; otherwise the user stays on the main
      // screen.
      if (this.activity.launchedWithAction)
        this.activity.finish();
    }
  }
}
