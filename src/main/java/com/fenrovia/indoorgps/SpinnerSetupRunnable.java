package com.fenrovia.indoorgps;

import android.widget.ArrayAdapter;

/**
 * Fills the floor spinner from the building's floor labels and shows the building name; it touches
 * views, so it must run on the UI thread.
 */
class SpinnerSetupRunnable implements Runnable {

    final CloudActivity activity;

    SpinnerSetupRunnable(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.floorAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, this.activity.geoUtils.building.floorLabels);
        // The first label is removed, so the spinner lists every label after it: with labels A, B
        // and C it shows B and C.
        this.activity.floorAdapter.remove(this.activity.floorAdapter.getItem(0));
        this.activity.floorAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        this.activity.floorSpinner.setAdapter(this.activity.floorAdapter);
        this.activity.floorAdapter.notifyDataSetChanged();
        // Selects the first remaining label, which is B in that example.
        this.activity.floorSpinner.setSelection(0);
        this.activity.buildingNameView.setText(this.activity.geoUtils.building.label);
    }
}
