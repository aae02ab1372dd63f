/*
 * Loads the floor map picked in the spinner. The spinner position is used directly as an index
 * into the engine's floor name list, so the spinner entries must follow that list's order or the
 * wrong floor loads.
 */
package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import android.view.View;
import android.widget.AdapterView;

class SampleFloorSpinnerListener implements AdapterView.OnItemSelectedListener{
	final SampleActivity activity;
	SampleFloorSpinnerListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Skips loading when pos already names the browsed floor, so a selection set from code for
		// the current floor does not load it again.
		if (!mapView.getCurrentBrowseFloorName().equals(sailsEngine.getFloorNameList().get(pos)))
            mapView.loadFloorMap(sailsEngine.getFloorNameList().get(pos));
	}
	/**
	 * Clearing the selection leaves the current map as it is.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
