package com.fenrovia.indoorgps;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;

import com.fenrovia.engine.Floor;
import com.fenrovia.engine.MapTarget;
import com.fenrovia.engine.MapTargetComparator;

/**
 * When any message arrives, copies the BTLE id, MAC and name of the activity's pendingBeacon into
 * the matching floor beacon. The message itself is ignored.
 */
class BeaconUpdateHandler extends Handler{
	final CloudActivity activity;
	final Floor floor;
	final MapTarget beacon;
	
	BeaconUpdateHandler(CloudActivity parent, Floor f, MapTarget t){
		super();
		activity = parent;
		floor = f;
		beacon = t;
	}
	@Override
	public void handleMessage(Message msg) {
		// beaconList must already be sorted by MapTargetComparator. A negative result leaves
		// everything unchanged.
		int index = Collections.binarySearch(floor.beaconList, beacon,
				new MapTargetComparator());
		if (index >= 0) {
			//find the beacon in the list and copy the pending beacon's BTLE data into it
			((MapTarget) floor.beaconList.get(index)).btleId=activity.pendingBeacon.btleId;
			((MapTarget) floor.beaconList.get(index)).btleMac=activity.pendingBeacon.btleMac;
			((MapTarget) floor.beaconList.get(index)).btleName=activity.pendingBeacon.btleName;
			
			// Re-sorts so later binary searches stay valid if the copied fields affect the
			// comparator's order.
			Collections.sort(floor.beaconList, new MapTargetComparator());
		}
	}
}
