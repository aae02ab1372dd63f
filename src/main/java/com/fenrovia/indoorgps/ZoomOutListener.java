/*
 * Zooms the activity's map view out each time the attached view is clicked.
 */
package com.fenrovia.indoorgps;

import android.view.View;
import android.view.View.OnClickListener;

class ZoomOutListener implements OnClickListener {
	final MainActivity activity;

	ZoomOutListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mapView.zoomOut();
	}
}
