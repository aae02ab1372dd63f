/*
 * Shows a short toast through the application context once the engine reports a pin marker made
 * from the pin request in ButtonClickListener.
 */
package com.fenrovia.indoorgps;

import android.widget.Toast;

class PinMarkerCallback implements com.fenrovia.engine.OnPinMarkerGenerateCallback{
	final ButtonClickListener owner;
	PinMarkerCallback(ButtonClickListener owner){
		this.owner = owner;
	}
	@Override
	public void onGenerated(com.fenrovia.engine.label.IconMarker marker) {
		Toast.makeText(owner.activity.getApplication(), "One PinMarker Generated.", Toast.LENGTH_SHORT).show();
	}
}
