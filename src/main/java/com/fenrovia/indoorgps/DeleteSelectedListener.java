/*
 * Confirms deletion of the selected paths. It removes each one from the current floor's path list,
 * hides the trash can, empties the selection, redraws the path and beacon overlays and marks
 * fingerprints as changed.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.view.View;

import java.util.List;

class DeleteSelectedListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	DeleteSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (List item : (List<List>) activity.selectedPaths) {
			activity.geoUtils.floor.paths.remove(item);
		}
		activity.findViewById(R.id.imageButtonTrashCan).setVisibility(View.INVISIBLE);
		// Cleared only after the loop, since the loop iterates over this same list.
		activity.selectedPaths.clear();

		activity.updatePathOverlay();
		activity.updateBeaconOverlay();
		activity.mapView.refreshOverlays();
		activity.fingerprintsChanged = true;
	}
}
