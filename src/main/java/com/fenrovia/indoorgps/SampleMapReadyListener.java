/*
 * Centers the map on the user's position once both the map and the engine's location are ready. It
 * zooms to level 19 and shows the current floor's description in a short toast.
 */
package com.fenrovia.indoorgps;

import android.widget.Toast;

import com.fenrovia.engine.OnMapReadyListener;

class SampleMapReadyListener implements OnMapReadyListener {
		final SampleActivity activity;
		
		SampleMapReadyListener(SampleActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onMapReady() {
			// Acts only when the map is ready, the center is not yet locked and the current floor
			// name is not empty. Locking the center stops later calls from repeating this.
			if (SampleActivity.mapView.isReady() && !SampleActivity.mapView.isCenterLocked() && !SampleActivity.sailsEngine.getCurrentFloor().equals("") ) {
				// If the location is not ready yet, the center stays unlocked, so a later call
				// passes the outer check and tries again.
				if (SampleActivity.sailsEngine.isLocationReady()) {	
					SampleActivity.mapView.lockCenter();
					SampleActivity.mapView.getMapViewPosition().setZoomLevel(
							(byte) 19);
					Toast.makeText(activity.getBaseContext(), SampleActivity.sailsEngine.getFloorDescription(SampleActivity.sailsEngine.getCurrentFloor()),Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
