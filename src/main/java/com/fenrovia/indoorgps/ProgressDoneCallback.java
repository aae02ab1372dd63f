/*
 * Finishes a map zip download: it clears the map and overlays, registers the current building's
 * token and id with LocationEngine, points packageDir at that building's folder and loads it. It
 * then saves the id as the building to reopen and clears the unsaved flag. The progress dialog
 * opened by ProgressStartCallback is dismissed both on success and on error.
 */
package com.fenrovia.indoorgps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovia.cookie.ResultCallback;
import com.fenrovia.engine.LocationEngine;

import java.io.File;

class ProgressDoneCallback implements ResultCallback {

    final ProgressStartCallback startCallback;
    final ProgressDialog dialog;

    ProgressDoneCallback(ProgressStartCallback startCallback, ProgressDialog dialog) {
        this.startCallback = startCallback;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        this.startCallback.activity.mapView.clearMap();
        this.startCallback.activity.clearOverlays();
        LocationEngine.setCloudBuilding(this.startCallback.activity.accountManager.getCurrentBuilding().token, this.startCallback.activity.accountManager.getCurrentBuilding().id);
        // Any exception from loading or saving is printed and swallowed, so the dialog below is
        // still dismissed.
        try {
            CloudActivity cloudActivity = this.startCallback.activity;
            File nf = new File(this.startCallback.activity.getFilesDir(), "SAILSMap/" + this.startCallback.activity
                    .accountManager.getCurrentBuilding().id + "/");
            cloudActivity.packageDir = nf;
            this.startCallback.activity.loadBuildingPackage();
            SharedPreferences pref = this.startCallback.activity.getSharedPreferences("saved_cloud_building", Context.MODE_PRIVATE);
            // Saving the id lets OpenBuildingRunnable and LoadBuildingDataCallback find this
            // building later through "saved_cloud_building".
            pref.edit().putString("buildingID", this.startCallback.activity.accountManager.getCurrentBuilding().id).commit();
            SharedPreferences buildingPref = this.startCallback.activity.getSharedPreferences("cloud_building", Context.MODE_PRIVATE);
            buildingPref.edit().putBoolean("unsave", false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.dismiss();
    }

    @Override
    public void onError(String message) {
        this.dialog.dismiss();
    }
}
