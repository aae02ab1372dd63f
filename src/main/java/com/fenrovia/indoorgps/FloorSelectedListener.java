package com.fenrovia.indoorgps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import com.fenrovia.engine.Floor;
import com.fenrovia.engine.IndoorMap;
import com.fenrovia.engine.FloorResult;

/**
 * Handles a floor spinner pick. In normal use it saves the current floor's view and files, then
 * switches the engine to the picked floor.
 */
class FloorSelectedListener implements AdapterView.OnItemSelectedListener {
    final CloudActivity activity;

    FloorSelectedListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // remove all of the selected info
        activity.selectedPaths.clear();
        activity.findViewById(R.id.imageButtonTrashCan).setVisibility(View.INVISIBLE);

        List trackList = activity.trackOverlay.getItems();
        // In mode 1, tracks and selections are cleared unless the engine's selection is valid and
        // points at this same spinner position.
        if (activity.technologyIndex == 1) {
            FloorResult selection = activity.geoUtils.getBeaconFloorGuess();
            if (activity.mode == 1
                    && (selection == null || !selection.valid || selection.floorIndex != pos)) {
                trackList.clear();
                activity.pointMarkers.getItems().clear();
            }
        } else if (activity.technologyIndex == 0) {
            FloorResult selection = activity.geoUtils.getWifiFloorGuess();
            if (activity.mode == 1
                    && (selection == null || !selection.valid || selection.floorIndex != pos)) {
                trackList.clear();
                activity.pointMarkers.getItems().clear();
            }
        }
        // Stores the spinner position.
        activity.pendingCount = pos;

        // With editMode set, this pick only clears the flags; no floor is loaded.
        if (activity.geoUtils.building.editMode == false) {
            activity.clearOverlays();
            String mapfloordesc = parent.getSelectedItem().toString();
            for (Floor f : (List<Floor>) activity.geoUtils.building.floors) {
                // Rebuilds each floor's spinner label to find the picked one. If several match,
                // the last wins. If none match, savedFrequencyBand and savedUsername keep their
                // earlier values.
                // The label is built as IndoorMap builds floorLabels, from the folder name.
                String formatString = f.name == null || f.name.isEmpty() ? IndoorMap.floorLabel(f.number) : IndoorMap
                        .floorLabel(f.number) + "   " + f.name;
                if (formatString.equals(mapfloordesc)) {
                    activity.savedFrequencyBand = f.number;
                    activity.savedUsername = f.name;
                }
            }
            try {
                // The floor folder lives under buildingDir. If it is missing, a toast is shown and
                // nothing else changes.
                File dir = new File(activity.buildingDir, activity.savedUsername);
                if (!dir.isDirectory()) {
                    activity.showToast("Floor folder is not exist!", Toast.LENGTH_SHORT);
                } else {
                    // suppressFloorEvent skips saving for a single pick and is reset here. Saving
                    // happens only in mode 0.
                    if (activity.suppressFloorEvent == false && activity.mode == 0) {
                        // remember the view of the current floor before saving it
                        activity.geoUtils.floor.rotation = activity.mapView.getRotationAngle();
                        activity.geoUtils.floor.zoomLevel = activity.mapView.getMapViewPosition().getZoomLevel();
                        activity.geoUtils.floor.centerLatitude = activity.mapView.getMapViewPosition().getCenter().latitude;
                        activity.geoUtils.floor.centerLongitude = activity.mapView.getMapViewPosition().getCenter().longitude;
                        activity.saveMapFiles(activity.buildingDir);
                        activity.saveIndexFiles(activity.buildingDir);
                        activity.saveBeaconList(activity.buildingDir);
                    } else {
                        activity.suppressFloorEvent = false;
                        activity.setMapNorthDialog.setTitle("Cal Map North..."); // reset the cal setting
                    }

                    // currentFloor is read back from the building after addFloor. A floor whose
                    // beacons are not loaded gets a FloorLoadHandler that redraws the overlays once
                    // it receives a message.
                    activity.geoUtils.building
                            .addFloor(activity.savedFrequencyBand, activity.savedUsername, activity.savedPassword);
                    if (!activity.geoUtils.building.currentFloor.isBeaconsLoaded()) {
                        activity.geoUtils.building.currentFloor
                                .loadBeacons(new FloorLoadHandler(this));
                    }
                    activity.geoUtils.refreshData();
                    activity.beaconOverlay.getItems().clear();
                    activity.mapView.loadFloorMap(activity.geoUtils.floor.name);
                    if (activity.mode == 0) {
                        activity.setFloorSwitchVisible(true);
                    }
                    activity.refreshLineOverlay();
                    activity.refreshPathOverlay();
                    activity.refreshBeaconOverlay();

                    // Resets rotation for the new floor after the old floor's rotation was saved
                    // above.
                    activity.mapView.setRotationAngle(0);
                    if (activity.geoUtils.floor != null)
                        activity.showFloorLabel(activity.geoUtils.floor, 2);
                }

            } catch (Exception e) {
                // Errors are only printed. Steps already done before the throw stay applied.
                e.printStackTrace();
            }

        } else {
            activity.geoUtils.building.editMode = false;
            activity.suppressFloorEvent = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {

    }
}
