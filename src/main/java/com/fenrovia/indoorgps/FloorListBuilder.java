/*
 * Builds the floor list from the engine and installs it. Each name from getFloorNameList becomes a
 * group, titled with the floor description. Under it, each zone of that floor with a non-empty
 * name becomes a child. The adapter becomes activity.groupData, which ChildClickListener reads,
 * and is set on expandableListView, which Android allows only on the UI thread.
 */
package com.fenrovia.indoorgps;

import static com.fenrovia.indoorgps.SampleActivity.sailsEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FloorListBuilder implements Runnable{
	final SampleActivity activity;
	FloorListBuilder(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, com.fenrovia.engine.Region>>> children = new ArrayList<List<Map<String, com.fenrovia.engine.Region>>>();
		List<String> floorNames = sailsEngine.getFloorNameList();
		for(String floorName: floorNames){
			Map<String, String> curGroupMap = new HashMap<String, String>();
			// Both lists gain exactly one entry per floor, so index i in groups and in children
			// refers to the same floor.
			groups.add(curGroupMap);
			curGroupMap.put("group", sailsEngine.getFloorDescription(floorName));
			List<Map<String, com.fenrovia.engine.Region>> children2 = new ArrayList<Map<String, com.fenrovia.engine.Region>>();
			List<com.fenrovia.engine.Region> configs = sailsEngine.getZones(floorName);
			for(com.fenrovia.engine.Region config: configs){
				// Entries whose name is null or empty are skipped, so child positions count only
				// the kept entries.
				if(null != config.getName() && config.getName().length() != 0){
					Map<String, com.fenrovia.engine.Region> curChildMap = new HashMap<String, com.fenrovia.engine.Region>();
					children2.add(curChildMap);
					curChildMap.put("child", config);
				}
			}
			children.add(children2);
		}
		
		activity.groupData = new FloorExpandableAdapter(activity, activity.getBaseContext(), groups, children);

		activity.expandableListView.setAdapter(activity.groupData);
	}
}
