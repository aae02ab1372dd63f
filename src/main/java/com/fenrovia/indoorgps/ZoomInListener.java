/*
 * Zooms the activity's map view in each time the attached view is clicked.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.view.View.OnClickListener;

class ZoomInListener implements OnClickListener {
	final MainActivity activity;

	ZoomInListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mapView.zoomIn();
	}
}
