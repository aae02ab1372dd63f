package com.fenrovia.indoorgps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import com.fenrovia.engine.BtleSelection;
import com.fenrovia.engine.Floor;
import com.fenrovia.engine.IndoorMap;
import com.fenrovia.engine.WifiSelection;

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
        activity.selectedItems.clear();
        activity.findViewById(R.id.imageButtonTrashCan).setVisibility(View.INVISIBLE);

        List trackList = activity.trackOverlay.getItems();
        // In mode 1, tracks and selections are cleared unless the engine's selection is valid and
        // points at this same spinner position.
        if (activity.selectedMode == 0) {
            BtleSelection selection = activity.engine.getBtleSelection();
            if (activity.currentMode == 1
                    && (selection == null || !selection.valid || selection.index != pos)) {
                trackList.clear();
                activity.selectionLayer.getItems().clear();
            }
        } else if (activity.selectedMode == 1) {
            WifiSelection selection = activity.engine.getWifiSelection();
            if (activity.currentMode == 1
                    && (selection == null || !selection.valid || selection.index != pos)) {
                trackList.clear();
                activity.selectionLayer.getItems().clear();
            }
        }
        // Stores the spinner position.
        activity.pendingCount = pos;

        // With editMode set, this pick only clears the flag and sets pendingReload; no floor is
        // loaded.
        if (activity.engine.indoorMap.editMode == false) {
            activity.mapView.clearSelection();
            activity.clearOverlays();
            String mapfloordesc = parent.getSelectedItem().toString();
            for (Floor f : (List<Floor>) activity.engine.indoorMap.floors) {
                // Rebuilds each floor's spinner label to find the picked one. If several match,
                // the last wins. If none match, savedFrequencyBand and savedUsername keep their
                // earlier values.
                String formatString = f.description == "" ? IndoorMap.floorLabel(f.number) : IndoorMap
                        .floorLabel(f.number) + "   " + f.description;
                if (formatString.equals(mapfloordesc)) {
                    activity.savedFrequencyBand = f.number;
                    activity.savedUsername = f.folderName;
                }
            }
            try {
                // The floor folder lives under buildingDir. If it is missing, a toast is shown and
                // nothing else changes.
                File dir = new File(activity.buildingDir, activity.savedUsername);
                if (!dir.isDirectory()) {
                    activity.showToast("Floor folder is not exist!", Toast.LENGTH_SHORT);
                } else {
                    // skipReload skips saving for a single pick and is reset here. Saving happens
                    // only in mode 0.
                    if (activity.skipReload == false && activity.currentMode == 0) {
                        // remember the view of the current floor before saving it
                        activity.engine.currentFloor.rotation = activity.mapView.getRotationAngle();
                        activity.engine.currentFloor.zoom = activity.mapView.getMapViewPosition().d();
                        activity.engine.currentFloor.latitude = activity.mapView.getMapViewPosition().b().b_3;
                        activity.engine.currentFloor.longitude = activity.mapView.getMapViewPosition().b().a;
                        activity.saveMapFiles(activity.buildingDir);
                        activity.saveIndexFiles(activity.buildingDir);
                        activity.saveBeaconList(activity.buildingDir);
                    } else {
                        activity.skipReload = false;
                        activity.setNorthDialog.setTitle("Cal Map North..."); // reset the cal setting
                    }

                    // currentFloor is read back from indoorMap after addFloor. An unloaded floor
                    // gets a FloorLoadHandler that redraws the overlays once it receives a
                    // message.
                    activity.engine.indoorMap
                            .addFloor(activity.savedFrequencyBand, activity.savedUsername, activity.savedPassword);
                    if (!activity.engine.indoorMap.currentFloor.isLoaded()) {
                        activity.engine.indoorMap.currentFloor
                                .load(new FloorLoadHandler(this));
                    }
                    activity.engine.refresh();
                    activity.beaconLayer.getItems().clear();
                    activity.labelLayer.getItems().clear();
                    activity.mapView.setFloorFolder(activity.engine.currentFloor.folderName);
                    activity.mapView.refreshView();
                    if (activity.currentMode == 0) {
                        activity.setFloorSwitchVisible(true);
                    }
                    activity.refreshLineOverlay();
                    activity.refreshPathOverlay();
                    activity.refreshBeaconOverlay();

                    // Resets rotation for the new floor after the old floor's rotation was saved
                    // above.
                    activity.mapView.setRotationAngle(0);
                    if (activity.engine.currentFloor != null)
                        activity.showFloorLabel(activity.engine.currentFloor, 2);
                }

            } catch (Exception e) {
                // Errors are only printed. Steps already done before the throw stay applied.
                e.printStackTrace();
            }

        } else {
            activity.engine.indoorMap.editMode = false;
            activity.pendingReload = true;
            activity.skipReload = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {

    }
}
