package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import java.util.List;

class StartPointListener implements com.fenrovia.engine.OnRegionLongClickListener {
	final SampleActivity activity;
	StartPointListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void onLongClick(List list) {
		// Acts only while the engine is stopped. The markers are cleared before the start-point
		// marker for list.get(0) is added.
		if (!sailsEngine.isLocationEngineStarted()) {
			activity.vibrator.vibrate(70);
			mapView.getMarkerManager().clear();
			mapView.getRoutingManager().setStartRegion((com.fenrovia.engine.Region) list.get(0));
			
			mapView.getMarkerManager().add((com.fenrovia.engine.Region) list.get(0), com.fenrovia.engine.label.IconMarker.centerBounds(activity.getResources().getDrawable(R.drawable.start_point)));
		}
	}
}
