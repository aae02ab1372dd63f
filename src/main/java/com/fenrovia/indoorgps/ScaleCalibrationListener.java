/*
 * Sets the map scale from a real distance typed by the user, dividing the geographic distance
 * between the map view's start and stop markers by the entered number.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.widget.EditText;

class ScaleCalibrationListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final EditText text;

	ScaleCalibrationListener(MainActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For a marker distance of 50 and an input of 10, setScale receives 5.
		double dis = com.fenrovia.engine.GeoUtils.distance(
				activity.mapView.startMarker.getGeoPoint().latitude,
				activity.mapView.startMarker.getGeoPoint().longitude, activity.mapView.stopMarker.getGeoPoint().latitude,
				activity.mapView.stopMarker.getGeoPoint().longitude);

		// An empty or non-numeric text, or an input of 0, leaves the scale unchanged.
		try {
			double input = Double.parseDouble(text.getText()
					.toString());
			if (input != 0)
				activity.geoUtils.setScale(dis / input);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
