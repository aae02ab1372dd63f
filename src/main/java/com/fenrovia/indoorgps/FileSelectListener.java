/*
 * Confirm handler for the package-picker dialog. It reads the checked row from the dialog's list,
 * and if one is checked it points buildingPackageDir at that package under mapsDir and loads it.
 * If there are no packages, or none is checked, it shows a message, closes all dialogs and
 * finishes the activity.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;

class FileSelectListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  FileSelectListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The cast needs the dialog to be an AlertDialog built with a choice list; getListView gives
    // the list that holds the checked state.
    ListView localListView = ((AlertDialog)paramDialogInterface).getListView();
    int i = localListView.getCheckedItemPosition();
    // No checked item gives an invalid position, handled as no selection
    Object localObject = i >= 0 ? localListView.getAdapter().getItem(i) : null;
    // The three branches cover every case: packages exist and one is checked, no packages at all,
    // or packages exist but none is checked.
    if ((this.activity.packageNames.length != 0) && (localObject != null))
    {
      // The row's toString, which is the package name, is used as the folder name under mapsDir.
      this.activity.buildingPackageDir = new File(this.activity.mapsDir, localObject.toString());
      this.activity.loadPackage();
    }
    else if (this.activity.packageNames.length == 0)
    {
      // An empty package list is handled first, whether or not a row is checked.
      this.activity.showToast("No existing package.", 1);
      paramDialogInterface.dismiss();
      this.activity.dismissDialogs();
      this.activity.finish();
    }
    else if ((this.activity.packageNames.length != 0) && (localObject == null))
    {
      // This case finishes the activity as well, even though packages exist.
      this.activity.showToast("You have not select yet.", 1);
      paramDialogInterface.dismiss();
      this.activity.dismissDialogs();
      this.activity.finish();
    }
  }
}
