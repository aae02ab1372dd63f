/*
 * Save confirmation handler. When a package is open it saves the current map state into it;
 * otherwise it deletes whatever is at buildingPackageDir and creates a new package in its place.
 */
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
    // the open building is written again over its package; with none open, a new building replaces it
    if (this.activity.currentPackageDir != null) {
      this.activity.saveMapState();
      return;
    }
    // The old directory is deleted before createNewPackage runs, so nothing from the replaced
    // building is left in the new package.
    this.activity.deleteRecursive(this.activity.buildingPackageDir);
    this.activity.createNewPackage();
  }
}
