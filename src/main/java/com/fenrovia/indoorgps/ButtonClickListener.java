package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import android.view.View;
import android.widget.Toast;

/**
 * Matches the clicked view by identity against the activity's buttons. A view matching none is
 * ignored.
 */
class ButtonClickListener implements View.OnClickListener {
	final SampleActivity activity;
	ButtonClickListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		if (v == activity.zoomInView) {
			mapView.g();
		} else if (v == activity.zoomOutView) {
			mapView.h();
		} else if (v == activity.lockCenterView) {
			// Lock-center needs both t() and l() to be true. Otherwise only a toast is shown.
			if (sailsEngine.t() && sailsEngine.l()) {
				if (mapView.a() || mapView.n()) {
					// When mapView.a() is true, the dj.r bit is toggled. Otherwise dj.q is set and
					// is never cleared here.
					if (mapView.a()) {
						if ((mapView.getMode() & com.fenrovia.engine.dj.r) == com.fenrovia.engine.dj.r)
							mapView.setMode(mapView.getMode() & ~com.fenrovia.engine.dj.r);
						else
							mapView.setMode(mapView.getMode() | com.fenrovia.engine.dj.r);
					} else
						mapView.setMode(mapView.getMode() | com.fenrovia.engine.dj.q);
				} else {
					// Neither a() nor n() holds, so o() runs and the user is asked to return to
					// the locating floor.
					mapView.o();
					Toast.makeText(activity.getBaseContext(), "Go Back to Locating Floor First.", Toast.LENGTH_SHORT).show();
				}
			} else{
				Toast.makeText(activity.getBaseContext(), "Location Not Found or Location Engine Turn Off.", Toast.LENGTH_SHORT).show();
			}
		} else if (v == activity.stopRouteButton) {
			activity.stopRouteButton.setVisibility(View.INVISIBLE);
			activity.distanceView.setVisibility(View.INVISIBLE);
			activity.currentFloorDistanceView.setVisibility(View.INVISIBLE);
			activity.msgView.setVisibility(View.INVISIBLE);
			// The route views are hidden before the routing manager's f() runs.
			mapView.getRoutingManager().f();
		} else if (v == activity.pinMarkerButton) {
			Toast.makeText(activity.getApplication(), "Please Touch Map and Set PinMarker.", Toast.LENGTH_SHORT).show();
			mapView.getPinMarkerManager().a(com.fenrovia.engine.b.d.b(activity.getResources().getDrawable(R.drawable.parking_target)), new PinMarkerCallback(this));
		}
	}
}
