/*
 * Opens a building: it stores new credentials built from the given id and name on the activity and
 * the account manager, points packageDir at a folder under the app's files directory, then loads
 * the package.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import com.fenrovia.cookie.Credentials;

class OpenBuildingRunnable implements Runnable {

    final CloudActivity activity;
    final String buildingId;
    final String buildingName;

    OpenBuildingRunnable(CloudActivity activity, String buildingId, String buildingName) {
        this.activity = activity;
        this.buildingId = buildingId;
        this.buildingName = buildingName;
    }

    @Override
    public void run() {
        activity.session = new Credentials(this.buildingId, this.buildingName);
        activity.accountManager.setCredentials(activity.session);
        SharedPreferences buildingPref = this.activity.getSharedPreferences("saved_cloud_building", Context.MODE_PRIVATE);
        // The folder comes from the saved "buildingID" preference, defaulting to "0", rather than
        // from the buildingId field; for example, a saved id abc gives SAILSMap/abc.
        String folder = "SAILSMap/" + buildingPref.getString("buildingID", "0");
        activity.packageDir = new File(this.activity.getFilesDir(), folder);
        activity.loadBuildingPackage();
    }
}
