/*
 * Mutable result reused by GeoUtils.locate: valid false with floorIndex -1 means no floor was
 * matched.
 */
package com.fenrovia.engine;

/** The floor decided for one technology: floorIndex is the position in IndoorMap.floors. */
public class FloorResult {
    public boolean valid;
    public int floorIndex = -1;
}
