package com.fenrovia.indoorgps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenrovia.engine.Floor;
import com.fenrovia.engine.FloorPlan;
import com.fenrovia.engine.core.model.GeoCoordinate;
import com.fenrovia.engine.core.model.MapCenter;

import java.io.File;
import java.util.List;

/**
 * Floor spinner listener of main activity.
 */
class FloorSelectListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;

	FloorSelectListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Handles the floor spinner. Position 0 is the '+Floor' entry, so floor entries start at 1 and
	 * spinner position p is floor index p - 1.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {

		// Any floor change drops the current path selection, so the trash button that acts on it
		// is hidden too.
		activity.selectedPaths.clear();
		activity.findViewById(R.id.imageButtonTrashCan).setVisibility(
				View.INVISIBLE);

		List polylineBuildings = activity.buildingOverlay.getOverlayItems();
		FloorPlan floorplan = activity.engine.getFloorPlan();
		// In apply mode, building polylines and location markers are cleared unless the chosen
		// entry is the floor already loaded and valid.
		if ((activity.mode == 1)
				&& ((floorplan == null) || !floorplan.valid || floorplan.floorIndex != position - 1)) {
			polylineBuildings.clear();
			activity.locationOverlay.getOverlayItems().clear();
		}

		if (position == 0) // '+Floor' entry
		{
			if (activity.mode == 0) // Build mode
			{
				if (!activity.engine.floorManager.floors.isEmpty()) {
					for (Floor floor : activity.engine.floorManager.floors) {
						// Floor number spinner position p means floor number p - 10, e.g. position
						// 10 is floor 0 and position 7 is floor -3.
						if (floor.number == activity.floorNumberSpinner.getSelectedItemPosition() - 10) {
							activity.duplicateFloor = true;
						}
					}
					if (activity.duplicateFloor) {
						// Reset here so the next check starts from false.
						activity.duplicateFloor = false;
						activity.confirmFloorButton.setEnabled(false);
						activity.showToast("Add different floor number.", Toast.LENGTH_SHORT);
					} else {
						activity.confirmFloorButton.setEnabled(true);
					}
				}
				// skipAddFloor is a one-shot flag: it swallows a single '+Floor' selection and is
				// cleared here.
				if (!activity.skipAddFloor) {
					// Save only when first entering the adding state and a building folder exists.
					if (!activity.engine.floorManager.addingFloor && activity.buildingDir != null) {
						activity.saveBeforeAddFloor();
					}
					activity.engine.floorManager.addingFloor = true;
					activity.addFloorDialog.show();
				} else {
					activity.skipAddFloor = false;
				}
			} else if (activity.mode == 1) // Apply mode
			{
				activity.showToast("'+Floor' is only available on Build Mode.", Toast.LENGTH_SHORT);
				// Setting the spinner back fires this listener again with the previous floor
				// position.
				activity.floorSpinner.setSelection(activity.floorPosition);
			}
		} else // Switch floors
		{
			activity.floorPosition = position;
			// Leaving a pending add only drops the add state and restores dialog titles; no floor
			// is loaded.
			if (activity.engine.floorManager.addingFloor) {
				activity.engine.floorManager.addingFloor = false;
				activity.dataChanged = true;
				activity.newFloorCreated = false;
				activity.addFloorDialog.setTitle("Add Floor...");
				activity.addMapDialog.setTitle("Add Map...");
				activity.mapPending = false;
			} else {
				String floorName = parent.getSelectedItem().toString();
				for (Floor floor : activity.engine.floorManager.floors) {
					// Spinner labels are the name, or the name plus three spaces plus the
					// description. The last match wins; with no match, floorNumber and floorName
					// keep their previous values.
					String name = floor.description == "" ? floor.name : floor.name
							+ "   " + floor.description;
					if (name.equals(floorName)) {
						activity.floorNumber = floor.number;
						activity.floorName = floor.name;
					}
				}
				try {
					File off = new File(activity.buildingDir, activity.floorName);
					if (off.isDirectory()) {

						// The outgoing floor's view state must be copied into floorData and saved
						// before loadFloor replaces floorData.
						if (!activity.newFloorCreated && activity.mode == 0)
						{
							activity.engine.floorData.rotationAngle = activity.mapView.getRotationAngle();
							activity.engine.floorData.zoomLevel = activity.mapView.getMapViewPosition()
									.getZoomLevel();
							activity.engine.floorData.centerLongitude = activity.mapView.getMapViewPosition()
									.getCenter().longitude;
							activity.engine.floorData.centerLatitude = activity.mapView.getMapViewPosition()
									.getCenter().latitude;
							activity.saveBuildingConfig(activity.buildingDir);
							activity.saveFloorConfig(activity.buildingDir);
							activity.saveMapConfig(activity.buildingDir);
						}

						else {
							activity.newFloorCreated = false;
							activity.mapPending = false;
							activity.addFloorDialog.setTitle("Add Floor...");
							activity.addMapDialog.setTitle("Add Map...");
							activity.calNorthDialog.setTitle("Cal Map North...");
						}
						activity.engine.floorManager.loadFloor(activity.floorNumber, activity.floorName, activity.floorLabel);
						// Set after loadFloor; FloorSwitchHandler refreshes paths and view when
						// the loader posts to it.
						activity.engine.floorManager.loader
								.setHandler(new FloorSwitchHandler(this));
						if (!activity.locatorDisabled)
							activity.locator.setFloor(activity.floorName);
						activity.engine.refresh();

						activity.routeOverlay.getOverlayItems().clear();
						activity.pointOverlay.getOverlayItems().clear();
						activity.mapView
								.loadMap(activity.engine.floorData.mapFile);
						activity.mapView.resetOverlays();
						if (activity.mode == 0)
							activity.showBuildOverlays(true);

						activity.refreshPaths();
						activity.refreshView();
						// Rotation and center come from the newly loaded floorData and are applied
						// after loadMap.
						activity.mapView.setRotationAngle(activity.engine.floorData.rotationAngle);
						activity.mapView
								.getMapViewPosition()
								.setMapCenter(
										new MapCenter(
												new GeoCoordinate(
														activity.engine.floorData.centerLatitude,
														activity.engine.floorData.centerLongitude),
												(byte) activity.engine.floorData.zoomLevel));
						if (activity.engine.floorData != null)
							activity.applyFloorData(activity.engine.floorData, 2);
					} else {
						activity.showToast("Floor folder is not exist!", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Failures are only logged; floorPosition already points at the new entry.
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
}
