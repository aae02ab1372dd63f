package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

class ZoomRunnable implements Runnable{

	final SampleFloorChangedListener owner;
	ZoomRunnable(SampleFloorChangedListener owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		// Restores the saved zoom only if the engine runs and the located floor is shown when this
		// runs.
		if(sailsEngine.isLocationEngineStarted() && mapView.isOnLocatedFloor()){
			mapView.setAnimationToZoom(owner.activity.zoomLevel);
		}
	}
}
