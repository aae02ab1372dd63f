/*
 * Bound to one beacon and the dialog it came from. Move hands the beacon to the activity's panel,
 * delete edits the building's beacon lists, and replace opens a selector dialog whose confirm goes
 * to ReplaceConfirmCallback.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.widget.LinearLayout;

import com.fenrovia.engine.MapTarget;

/**
 * Move, delete and replace actions for one beacon, taken from its BeaconViewDialog menu.
 */
class CloudBeaconActionListener implements BeaconActionListener {
	final CloudActivity activity;
	final MapTarget beacon;
	final BeaconViewDialog menu;
	CloudBeaconActionListener(CloudActivity parent, MapTarget t, BeaconViewDialog m){
		super();
		activity = parent;
		beacon = t;
		menu = m;
	}
	
    @Override
    public void onMove() {
        // Marks this beacon as pending before the panel opens.
        activity.pendingBeacon = beacon;
        activity.showBeaconPanel();
    }

    @Override
    public void onDelete() {
        // Removes the beacon from both the links and routes lists, then redraws the beacon
        // overlay.
        activity.geoUtils.building.wifiBeacons.remove(beacon);
        activity.geoUtils.building.bleBeacons.remove(beacon);
        activity.refreshBeaconOverlay();
    }

    @Override
    public void onReplace() {
        BeaconSelectorDialog dialog = new BeaconSelectorDialog(activity);
        dialog.setAddListener(new ReplaceConfirmCallback(this,dialog));
        dialog.show();
        // Reuses the add dialog as a replace dialog: push info is hidden, the list wraps its
        // content, and both texts are changed.
        dialog.pushInfoLayout.setVisibility(View.GONE);
        dialog.scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.infoTextView.setText("Replace Beacon..");
        dialog.addButton.setText("Replace");
    }
}
