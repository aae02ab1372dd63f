/*
 * Holds the zoom bounds, 0 to 22 unless set, that autoFitMap searches between when fitting a
 * floor.
 */
package com.fenrovia.engine;

/** The zoom levels the map may take. */
public class MapZoomControls {
    byte min = 0;
    byte max = 22;

    public void setZoomLevelMin(byte min) { this.min = min; }

    public void setZoomLevelMax(byte max) { this.max = max; }
}
