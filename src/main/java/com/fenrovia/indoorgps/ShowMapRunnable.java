/*
 * After the cloud building loads, points packageDir at the fixed building's folder under the app's
 * files directory, loads that package and makes the map view visible.
 */
package com.fenrovia.indoorgps;

import android.view.View;

import java.io.File;

class ShowMapRunnable implements Runnable {

    final LoadBuildingCallback callback;

    ShowMapRunnable(LoadBuildingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.runnable.activity.packageDir = new File(this.callback.runnable.activity.getFilesDir(), "SAILSMap/" +
                "53440ef8f9034b320600071a/");
        this.callback.runnable.activity.loadBuildingPackage();
        this.callback.runnable.activity.findViewById(R.id.mapView).setVisibility(View.VISIBLE);
    }
}
