/*
 * Loads the saved cloud building's map pack and fingerprints from app storage, then sets up the
 * map, the routing and the UI, in that order.
 */
package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.File;

class MapLoadRunnable implements Runnable{
	final SampleActivity activity;
	MapLoadRunnable(SampleActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		SharedPreferences settings = activity.getSharedPreferences("saved_cloud_building", 0);
		// Without a saved id, the default "0" gives the path SAILSMap/0 under the files directory.
		String buildingID = settings.getString("buildingID", "0");
		File mapPackFile = new File(activity.getFilesDir(), "SAILSMap/"+buildingID);
		try {
			sailsEngine.geoUtils.loadBuilding(mapPackFile);
			sailsEngine.geoUtils.loadFingerprints(mapPackFile);
			activity.initMap();
			activity.setupRouting();

			activity.updateUi();
		} catch (Exception e) {
			Toast.makeText(activity.getBaseContext(), "load package fail", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
