/*
 * Receives the new pin right after it is stored and the view is invalidated.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.label.IconMarker;

/** Told once when the tap after PinMarkerManager.placePin has made the pin. */
public interface OnPinMarkerGenerateCallback {
    void onGenerated(IconMarker pin);
}
