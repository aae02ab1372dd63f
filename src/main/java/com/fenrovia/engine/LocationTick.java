/*
 * Self-reposting runnable that calls onLocationTick on the view every PERIOD ms; it stops only
 * when removed from view.handler.
 */
package com.fenrovia.engine;

/** Brings the map up to the engine's position twice a second while the map runs. */
class LocationTick implements Runnable {
    static final long PERIOD = 500;
    final SailsMapView view;

    LocationTick(SailsMapView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.onLocationTick();
        view.handler.postDelayed(this, PERIOD);
    }
}
