/*
 * Message handler that rebuilds the path and beacon overlays of the listener's activity for any
 * message it receives.
 */
package com.fenrovia.indoorgps;

import android.os.Handler;
import android.os.Message;

class FloorSwitchHandler extends Handler {
	final FloorSelectListener parent;

	FloorSwitchHandler(FloorSelectListener parent) {
		this.parent = parent;
	}

	@Override
	public void handleMessage(Message msg) {
		parent.activity.updatePathOverlay();
		parent.activity.updateBeaconOverlay();
	}
}
