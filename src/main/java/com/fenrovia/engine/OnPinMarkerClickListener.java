/*
 * PinMarkerManager calls onClick with the topmost pin hit on the shown floor.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.label.IconMarker;

public interface OnPinMarkerClickListener {
    void onClick(IconMarker pin);
}
