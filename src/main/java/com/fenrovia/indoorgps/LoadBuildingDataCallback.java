/*
 * After the building list loads, finds the building whose id was saved in "saved_cloud_building",
 * makes it current and loads its floors, which continues in BuildingSaveCallback. If none matches,
 * it posts the not-found alert and hides the upload progress.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import com.fenrovia.cookie.Building;
import com.fenrovia.cookie.ResultCallback;

class LoadBuildingDataCallback implements ResultCallback {

    final CloudActivity activity;

    LoadBuildingDataCallback(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        SharedPreferences pref = activity.getSharedPreferences("saved_cloud_building", Context.MODE_PRIVATE);
        // "0" is used when no id has been saved; it only matches a building whose id is exactly
        // that string.
        String buildingId = pref.getString("buildingID", "0");
        Iterator iterator = activity.accountManager.getBuildings().iterator();

        Building building;
        // Walks the list until an id matches the saved one. An empty list or no match leaves
        // building null, and then nothing is uploaded.
        do {
            if(!iterator.hasNext()) {
                building = null;
                break;
            }

            building = (Building)iterator.next();
        } while(!building.id.equals(buildingId));

        if(building != null) {
            activity.accountManager.setCurrentBuilding(building);
        } else {
            activity.runOnUiThread(new BuildingNotFoundRunnable(this));
            activity.hideUploadProgress();
            // Returning here skips the floor load, so BuildingSaveCallback never runs for a
            // missing building.
            return;
        }
        activity.accountManager.loadFloors(new BuildingSaveCallback(this));
    }

    @Override
    public void onError(String result) {
        this.activity.showAlert("Error", result);
        this.activity.hideUploadProgress();
    }
}
