/*
 * SailsMapView.onMapClick calls it only when no pin took the tap.
 */
package com.fenrovia.engine;

import java.util.List;

/** A tap on places of the shown floor; the list holds the Region places hit, never empty. */
public interface OnRegionClickListener {
    void onClick(List regions);
}
