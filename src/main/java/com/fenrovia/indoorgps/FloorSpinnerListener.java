/*
 * Selection handler for the floor-level spinner. When the building already has floors, it scans
 * them for one whose number matches the chosen level, then disables the save button and shows a
 * message if one exists, or enables it otherwise. It always records the selected item's text as
 * mapName, and it uses the activity's floorExists flag as a scratch value during the scan.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.widget.AdapterView;

import com.fenrovia.engine.Floor;

import java.util.List;

class FloorSpinnerListener
        implements AdapterView.OnItemSelectedListener
{
    final MainActivity activity;

    FloorSpinnerListener(MainActivity paramMainActivity)
    {
        this.activity = paramMainActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        // With no floors there can be no duplicate, so the save button keeps whatever state it
        // had.
        if (!this.activity.geoUtils.building.floors.isEmpty())
        {
            // Spinner positions are offset by 10 from floor levels
            for (Floor localFloor : (List<Floor>) this.activity.geoUtils.building.floors)
            {
                // Example: position 12 means level 2 and position 7 means level -3; any matching
                // floor sets the flag, even after an earlier match.
                if (localFloor.number == paramInt - 10)
                    this.activity.floorExists = true;
            }
            if (this.activity.floorExists)
            {
                // The flag is reset before it is used, so the next selection starts from false.
                this.activity.floorExists = false;
                this.activity.saveFloorButton.setEnabled(false);
                this.activity.showToast("The Selected one has existed in floor list.", 0);
            }
            else
            {
                this.activity.saveFloorButton.setEnabled(true);
            }
        }
        // This runs even when the level already exists, so mapName always follows the spinner's
        // shown text.
        this.activity.mapName = paramAdapterView.getSelectedItem().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView)
    {
    }
}
