/*
 * A single no-argument callback signalling that the map is ready.
 */
package com.fenrovia.engine;

public interface OnMapReadyListener {
    void onMapReady();
}
