/*
 * Keeps the map zoom and the floor spinner in step when the engine switches floors. Before the
 * switch, it records the current zoom level on the activity. After the switch, it posts
 * ZoomRunnable with a one-second delay. It then moves the spinner to the new floor's index in the
 * engine's floor name list, so the spinner entries and that list share one order.
 */
package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import android.os.Handler;

import java.util.Iterator;

class SampleFloorChangedListener implements com.fenrovia.engine.OnFloorChangedListener {

	final SampleActivity activity;

	SampleFloorChangedListener(SampleActivity activity){
		this.activity = activity;
	}



	@Override
	public void onFloorChangedBefore(String floorName) {
		// Saves the zoom level so ZoomRunnable can restore it after the floor change.
		activity.zoomLevel = mapView.getMapViewPosition().getZoomLevel();
	}

	@Override
	public void onFloorChangedAfter(String floorName) {


		Runnable change_spinbox = new ZoomRunnable(this);
		Handler h = new Handler();
		// The zoom restore runs one second later on this thread's looper.
		h.postDelayed(change_spinbox, 1*1000);// Second

		// Index of floorName in the floor name list. If the name is absent, index ends at the list
		// size.
		Iterator<String> iter = sailsEngine.getFloorNameList().iterator();
		int index=0;
		while(iter.hasNext()){
			String temp=iter.next();

			if(temp.equals(floorName)){
				break;
			}
			index++;
		}
		activity.floorSpinner.setSelection(index);
	}
}
