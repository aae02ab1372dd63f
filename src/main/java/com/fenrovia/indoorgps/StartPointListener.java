package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import java.util.List;

class StartPointListener implements com.fenrovia.engine.dq {
	final SampleActivity activity;
	StartPointListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void a(List list) {
		// Acts only when l() is false. The marker manager's a() runs before the start-point marker
		// for list.get(0) is added.
		if (!sailsEngine.l()) {
			activity.vibrator.vibrate(70);
			mapView.getMarkerManager().a();
			mapView.getRoutingManager().a((com.fenrovia.engine.ar) list.get(0));
			
			mapView.getMarkerManager().a((com.fenrovia.engine.ar) list.get(0), com.fenrovia.engine.b.d.a(activity.getResources().getDrawable(R.drawable.start_point)));
		}
	}
}
