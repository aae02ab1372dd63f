package com.fenrovia.indoorgps;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;

import com.fenrovia.engine.Floor;
import com.fenrovia.engine.MapTarget;
import com.fenrovia.engine.BleBeaconComparator;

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
		// beaconList must already be sorted by BleBeaconComparator. A negative result leaves
		// everything unchanged.
		int index = Collections.binarySearch(floor.beacons, beacon,
				new BleBeaconComparator());
		if (index >= 0) {
			//find the beacon in the list and copy the pending beacon's BTLE data into it
			floor.beacons.get(index).btleId=activity.pendingBeacon.btleId;
			floor.beacons.get(index).btleMac=activity.pendingBeacon.btleMac;
			floor.beacons.get(index).btleName=activity.pendingBeacon.btleName;
			
			// Re-sorts so later binary searches stay valid if the copied fields affect the
			// comparator's order.
			Collections.sort(floor.beacons, new BleBeaconComparator());
		}
	}
}
