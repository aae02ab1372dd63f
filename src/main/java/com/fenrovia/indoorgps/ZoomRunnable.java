package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

class ZoomRunnable implements Runnable{

	final FloorSelectListener2 owner;
	ZoomRunnable(FloorSelectListener2 owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		// Restores the saved state only if l() and mapView.n() are both still true when this runs.
		if(sailsEngine.l() && mapView.n()){
			mapView.setAnimationToZoom(owner.activity.state);
		}
	}
}
