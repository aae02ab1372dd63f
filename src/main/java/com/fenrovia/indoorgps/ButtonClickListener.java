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
			mapView.zoomIn();
		} else if (v == activity.zoomOutView) {
			mapView.zoomOut();
		} else if (v == activity.lockCenterView) {
			// Lock-center needs a location and a running engine. Otherwise only a toast is shown.
			if (sailsEngine.isLocationReady() && sailsEngine.isLocationEngineStarted()) {
				if (mapView.isCenterLocked() || mapView.isOnLocatedFloor()) {
					// When the centre is locked, the rotation bit is toggled. Otherwise the centre
					// lock is set and is never cleared here.
					if (mapView.isCenterLocked()) {
						if ((mapView.getMode() & com.fenrovia.engine.SailsMapView.FOLLOW_ROTATION) == com.fenrovia.engine.SailsMapView.FOLLOW_ROTATION)
							mapView.setMode(mapView.getMode() & ~com.fenrovia.engine.SailsMapView.FOLLOW_ROTATION);
						else
							mapView.setMode(mapView.getMode() | com.fenrovia.engine.SailsMapView.FOLLOW_ROTATION);
					} else
						mapView.setMode(mapView.getMode() | com.fenrovia.engine.SailsMapView.FOLLOW_POSITION);
				} else {
					// Another floor is shown, so the map goes to the located floor and the user is
					// told to come back to it first.
					mapView.goToLocatedFloor();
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
			// The route views are hidden before routing is disabled.
			mapView.getRoutingManager().disableRouting();
		} else if (v == activity.pinMarkerButton) {
			Toast.makeText(activity.getApplication(), "Please Touch Map and Set PinMarker.", Toast.LENGTH_SHORT).show();
			mapView.getPinMarkerManager().placePin(com.fenrovia.engine.label.IconMarker.bottomCenterBounds(activity.getResources().getDrawable(R.drawable.parking_target)), new PinMarkerCallback(this));
		}
	}
}
