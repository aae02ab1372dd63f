/*
 * onMapLongClick never consults pins, and skips the call when nothing is hit.
 */
package com.fenrovia.engine;

import java.util.List;

/** A long press on places of the shown floor; the list holds the Region places hit. */
public interface OnRegionLongClickListener {
    void onLongClick(List regions);
}
