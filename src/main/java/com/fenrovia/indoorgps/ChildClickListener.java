/*
 * Handles a tap on a place in the floor list. It reads the Region stored under "child" at the
 * tapped group and child positions. If that place's floor is not the one being browsed, it loads
 * that floor at zoom level 19. It then animates the map to the place and closes the sliding menu.
 */
package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.mapView;
import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final SampleActivity activity;
	ChildClickListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The positions index the adapter's children lists. FloorListBuilder fills those lists
		// with named entries only, so they match the rows that are shown.
		com.fenrovia.engine.Region data = (com.fenrovia.engine.Region) ((Map<String, Object>) ((List) activity.groupData.children.get(groupPosition)).get(childPosition)).get("child");
		// The floor changes only when the place's floor differs from the browsed floor name. A
		// tap on the current floor just pans.
		if (!data.getFloorName().equals(mapView.getCurrentBrowseFloorName())) {
			mapView.loadFloorMap(data.getFloorName());
			mapView.getMapViewPosition().setZoomLevel((byte)19);
			Toast.makeText(activity.getBaseContext(), sailsEngine.getFloorDescription(data.getFloorName()), Toast.LENGTH_SHORT).show();
		}

		com.fenrovia.engine.GeoPoint coordinate=new com.fenrovia.engine.GeoPoint(data.getLatitude(), data.getLongitude());
		mapView.setAnimationMoveMapTo(coordinate);
		activity.slidingMenu.showContent();
		return false;
	}
}
