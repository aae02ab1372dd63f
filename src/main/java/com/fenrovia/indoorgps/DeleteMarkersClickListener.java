/*
 * Removes every selected path from the current floor, then hides the trash button, clears the
 * selection, redraws the path and beacon overlays and marks the building as having unsaved
 * changes.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Iterator;
import java.util.List;

class DeleteMarkersClickListener implements DialogInterface.OnClickListener {

    final CloudActivity activity;

    DeleteMarkersClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List geolocation;
        // The update clause runs after the body, so each path is first read from the iterator and
        // then removed from floor.paths; selectedPaths itself is not changed until after the loop.
        for(Iterator iterator = this.activity.selectedPaths.iterator(); iterator.hasNext(); this.activity.geoUtils.floor.paths.remove(geolocation)) {
            geolocation = (List)iterator.next();
        }

        this.activity.findViewById(R.id.imageButtonTrashCan).setVisibility(View.INVISIBLE);
        this.activity.selectedPaths.clear();
        this.activity.refreshPathOverlay();
        this.activity.refreshBeaconOverlay();
        this.activity.mapView.refreshOverlays();
        // The flag is stored in the "cloud_building" preferences.
        SharedPreferences prefs = this.activity.getSharedPreferences("cloud_building", Context.MODE_PRIVATE);
        // FloorPackagedCallback and ProgressDoneCallback set this flag back to false after an
        // upload or a download.
        prefs.edit().putBoolean("unsave", true).commit();
    }
}
