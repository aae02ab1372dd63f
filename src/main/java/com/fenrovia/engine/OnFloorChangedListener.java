/*
 * loadFloorMap calls both, with the requested name, even when no floor matches.
 */
package com.fenrovia.engine;

/** Told before and after the map shows another floor. */
public interface OnFloorChangedListener {
    void onFloorChangedBefore(String floorName);
    void onFloorChangedAfter(String floorName);
}
