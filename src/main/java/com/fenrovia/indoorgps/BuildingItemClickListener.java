/*
 * Handles a tap on the cloud building list. A building with zero up and down floors, or with no
 * map zip URL, gets an alert and is not selected. Otherwise it becomes the account manager's
 * current building, the list closes, and the optional callback receives an empty success result.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.fenrovia.cookie.Building;
import com.fenrovia.cookie.ResultCallback;

class BuildingItemClickListener implements AdapterView.OnItemClickListener {

    final CloudActivity activity;
    final ResultCallback callback;

    BuildingItemClickListener(CloudActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position >= 0)
        {
            Building building = activity.cloudListDialog.getBuilding(position);
            // Floors are checked before the URL, so a building lacking both shows only the
            // no-floor alert.
            if (building.upfloor == 0 && building.downfloor == 0){
                (new AlertDialog.Builder(activity)).setTitle(R.string.no_floor_tilte).setMessage(R.string.no_floor_message).setPositiveButton(R.string.ok, null).show();
            } else if (building.mapzipUrl == null) {
                (new AlertDialog.Builder(activity)).setTitle(R.string.no_building_mapzip).setMessage
                        (R.string.no_mapzip_message).setPositiveButton(R.string.ok, null).show();
            } else {
                activity.accountManager.setCurrentBuilding(building);
                activity.cloudListDialog.dismiss();
                // When callback is null, selection ends after the list is dismissed.
                if (callback != null) {
                    callback.onSuccess("");
                }
            }
        }
    }
}
