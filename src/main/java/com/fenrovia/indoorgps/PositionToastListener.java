/*
 * When a pin marker is clicked, shows its position as a short toast through the application
 * context. The position is read from the marker at the moment of the tap.
 */
package com.fenrovia.indoorgps;

import android.widget.Toast;

class PositionToastListener implements com.fenrovia.engine.OnPinMarkerClickListener{
	final SampleActivity activity;
	PositionToastListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(com.fenrovia.engine.label.IconMarker marker) {
		// Shows the latitude before the longitude as "(lat,lon)", each through Double.toString.
		Toast.makeText(activity.getApplication(), "("+Double.toString(marker.getPosition().latitude)+","+Double.toString(marker.getPosition().longitude)+")", Toast.LENGTH_SHORT).show();
	}
}
