package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import android.view.View;

import java.util.List;

class RouteResultListener implements com.fenrovia.engine.OnRegionClickListener {
	final SampleActivity activity;
	RouteResultListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(List list) {
		// Only the first list element is used.
		com.fenrovia.engine.Region config = (com.fenrovia.engine.Region) list.get(0);
		// With the engine running, the route starts where the user is and gets the destination
		// icon, a blue line, and the stop, floor-distance and message views. Otherwise it gets the
		// map_destination icon and a green line, and stop is shown only if a start place is set.
		if(sailsEngine.isLocationEngineStarted()){			
			mapView.getRoutingManager().setStartRegion(com.fenrovia.engine.RoutingManager.CURRENT_LOCATION);
			mapView.getRoutingManager().setTargetMarker(com.fenrovia.engine.label.IconMarker.bottomCenterBounds(activity.getResources().getDrawable(R.drawable.destination)));
			mapView.getRoutingManager().getPathPaint().setColor(0xff35b3e5);
				
			activity.stopRouteButton.setVisibility(View.VISIBLE);
			activity.currentFloorDistanceView.setVisibility(View.VISIBLE);
			activity.msgView.setVisibility(View.VISIBLE);
		}else{
			mapView.getRoutingManager().setTargetMarker(com.fenrovia.engine.label.IconMarker.bottomCenterBounds(activity.getResources().getDrawable(R.drawable.map_destination)));
						
			mapView.getRoutingManager().getPathPaint().setColor(0xff85b038);
			if(mapView.getRoutingManager().getStartRegion() != null){
				activity.stopRouteButton.setVisibility(View.VISIBLE);
			}
		}
		mapView.getRoutingManager().setTargetRegion(config);
		// distanceView is shown only when a route is found. It is never hidden here.
		if(mapView.getRoutingManager().enableRouting())
			activity.distanceView.setVisibility(View.VISIBLE);
	}
}
