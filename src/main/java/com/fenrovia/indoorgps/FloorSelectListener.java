/*
 * Reacts to a selection in the floor spinner, where position 0 is the '+Floor' entry and higher
 * positions are existing floors. It first clears the path selection, and in apply mode it drops
 * the circle and point markers unless the Wi-Fi floor guess matches the chosen floor. In build
 * mode '+Floor' checks for a duplicate floor number and opens the add-floor dialog, while apply
 * mode refuses it and restores the last floor. Choosing a floor either leaves edit mode or saves
 * the outgoing floor, makes the chosen one current and restores its map view.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenrovia.engine.Floor;
import com.fenrovia.engine.FloorResult;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.IndoorMap;
import com.fenrovia.engine.geo.model.MapPosition;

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

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {

		activity.selectedPaths.clear();
		activity.findViewById(R.id.imageButtonTrashCan).setVisibility(
				View.INVISIBLE);

		List polylineBuildings = activity.circleMarkers.getItems();
		FloorResult floorplan = activity.geoUtils.getWifiFloorGuess();
		// The guess uses zero-based floor indexes while '+Floor' takes spinner position 0, hence
		// position - 1: position 2 matches a guess whose floorIndex is 1.
		if ((activity.appMode == 1)
				&& ((floorplan == null) || !floorplan.valid || floorplan.floorIndex != position - 1)) {
			polylineBuildings.clear();
			activity.pointMarkers.getItems().clear();
		}

		if (position == 0) // '+Floor' entry
		{
			if (activity.appMode == 0) // Build mode
			{
				// With no floors yet there is nothing to clash with, and the save button keeps its
				// current state.
				if (!activity.geoUtils.building.floors.isEmpty()) {
					for (Floor floor : (List<Floor>) activity.geoUtils.building.floors) {
						// Floor numbers sit 10 below their number-spinner positions, so position
						// 12 means floor 2 and position 7 means floor -3.
						if (floor.number == activity.floorNumberSpinner.getSelectedItemPosition() - 10) {
							activity.duplicateFloor = true;
						}
					}
					// The flag is reset at once so the next check starts from false; a duplicate
					// keeps the floor from being saved.
					if (activity.duplicateFloor) {
						activity.duplicateFloor = false;
						activity.saveFloorButton.setEnabled(false);
						activity.showToast("Add different floor number.", Toast.LENGTH_SHORT);
					} else {
						activity.saveFloorButton.setEnabled(true);
					}
				}
				// skipAddFloor suppresses the add-floor dialog for one selection and is then
				// cleared.
				if (!activity.skipAddFloor) {
					// Map state is saved only when entering edit mode from outside it while a
					// package directory is open.
					if (!activity.geoUtils.building.editMode && activity.currentPackageDir != null) {
						activity.saveMapState();
					}
					activity.geoUtils.building.editMode = true;
					activity.setFloorDialog.show();
				} else {
					activity.skipAddFloor = false;
				}
			} else if (activity.appMode == 1) // Apply mode
			{
				activity.showToast("'+Floor' is only available on Build Mode.", Toast.LENGTH_SHORT);
				// Returns the spinner to the position recorded the last time a floor was chosen.
				activity.floorSpinner.setSelection(activity.lastFloorIndex);
			}
		} else // Switch floors
		{
			// Recorded before any switching, so a refused '+Floor' in apply mode can return to
			// this position.
			activity.lastFloorIndex = position;
			// While in edit mode, choosing a floor only leaves edit mode and resets dialog titles
			// and pending flags; the chosen floor is not loaded.
			if (activity.geoUtils.building.editMode) {
				activity.geoUtils.building.editMode = false;
				activity.fingerprintsChanged = true;
				activity.newFloorCreated = false;
				activity.setFloorDialog.setTitle("Add Floor...");
				activity.addPictureDialog.setTitle("Add Map...");
				activity.mapPending = false;
			} else {
				// The floor is found by rebuilding each floor's spinner label (the floor label
				// alone, or followed by three spaces and the name) and comparing it with the
				// selected text. The last match wins, and with no match floorNumber and mapName
				// keep their earlier values.
				String floorName = parent.getSelectedItem().toString();
				for (Floor floor : (List<Floor>) activity.geoUtils.building.floors) {
					String name = "".equals(floor.name) || floor.name == null ? IndoorMap.floorLabel(floor.number)
							: IndoorMap.floorLabel(floor.number) + "   " + floor.name;
					if (name.equals(floorName)) {
						activity.floorNumber = floor.number;
						activity.mapName = floor.name;
					}
				}
				try {
					// A floor's files are kept in a folder named after its map name inside the
					// package directory; without that folder the switch is refused.
					File off = new File(activity.currentPackageDir, activity.mapName);
					if (off.isDirectory()) {

						// The outgoing floor's view state must be copied into the floor and saved
						// before addFloor selects the next one; after a load the current floor is
						// the one being opened, whose saved view state stays.
						if (!activity.newFloorCreated && activity.appMode == 0 && activity.geoUtils.floor.number != activity.floorNumber)
						{
							activity.geoUtils.floor.rotation = activity.mapView.getRotationAngle();
							activity.geoUtils.floor.zoomLevel = activity.mapView.getMapViewPosition()
									.getZoomLevel();
							activity.geoUtils.floor.centerLongitude = activity.mapView.getMapViewPosition()
									.getCenter().longitude;
							activity.geoUtils.floor.centerLatitude = activity.mapView.getMapViewPosition()
									.getCenter().latitude;
							activity.saveBuildingPackage(activity.currentPackageDir);
							activity.writeIndexFiles(activity.currentPackageDir);
							activity.saveBeaconList(activity.currentPackageDir);
						}

						else {
							activity.newFloorCreated = false;
							activity.mapPending = false;
							activity.setFloorDialog.setTitle("Add Floor...");
							activity.addPictureDialog.setTitle("Add Map...");
							activity.setMapNorthDialog.setTitle("Cal Map North...");
						}
						// Reached from both branches above, so the chosen floor becomes current
						// whether or not the outgoing one was saved.
						activity.geoUtils.building.addFloor(activity.floorNumber, activity.mapName, activity.floorName);
						activity.geoUtils.refreshData();

						// Track and point markers belong to the outgoing floor and are cleared
						// before the new plan is loaded.
						activity.trackOverlay.getItems().clear();
						activity.pointMarkers.getItems().clear();
						activity.loadMapImage();
						if (activity.appMode == 0)
							activity.updateStartHere(true);

						activity.updatePathOverlay();
						activity.updateBeaconOverlay();
						// Rotation and center come from the newly selected floor and are applied
						// after its plan is loaded.
						activity.mapView.setRotationAngle((float) activity.geoUtils.floor.rotation);
						activity.mapView
								.getMapViewPosition()
								.setMapPosition(
										new MapPosition(
												new GeoPoint(
														activity.geoUtils.floor.centerLatitude,
														activity.geoUtils.floor.centerLongitude),
												(byte) activity.geoUtils.floor.zoomLevel));
						if (activity.geoUtils.floor != null)
							activity.setCurrentFloor(activity.geoUtils.floor, 2);
					} else {
						activity.showToast("Floor folder is not exist!", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// A failure while saving or switching is only printed, and the spinner stays
					// on the new position.
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
}
