package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import android.view.View;

import java.util.List;

class RouteResultListener implements com.fenrovia.engine.dp {
	final SampleActivity activity;
	RouteResultListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void a(List list) {
		// Only the first list element is used.
		com.fenrovia.engine.ar config = (com.fenrovia.engine.ar) list.get(0);
		// When l() is true, the route gets the destination icon, a blue line, and the stop,
		// floor-distance and message views. Otherwise it gets the map_destination icon and a green
		// line, and stop is shown only if d() is non-null.
		if(sailsEngine.l()){			
			mapView.getRoutingManager().a(com.fenrovia.engine.br.u);
			mapView.getRoutingManager().b(com.fenrovia.engine.b.d.b(activity.getResources().getDrawable(R.drawable.destination)));
			mapView.getRoutingManager().c().setColor(0xff35b3e5);
				
			activity.stopRouteButton.setVisibility(View.VISIBLE);
			activity.currentFloorDistanceView.setVisibility(View.VISIBLE);
			activity.msgView.setVisibility(View.VISIBLE);
		}else{
			mapView.getRoutingManager().b(com.fenrovia.engine.b.d.b(activity.getResources().getDrawable(R.drawable.map_destination)));
						
			mapView.getRoutingManager().c().setColor(0xff85b038);
			if(mapView.getRoutingManager().d() != null){
				activity.stopRouteButton.setVisibility(View.VISIBLE);
			}
		}
		mapView.getRoutingManager().b(config);
		// distanceView is shown only when e() is true. It is never hidden here.
		if(mapView.getRoutingManager().e())
			activity.distanceView.setVisibility(View.VISIBLE);
	}
}
