/*
 * Reports a timeout only if, when it runs, locating is still on and no position is ready, so a fix
 * that arrived meanwhile, a stopped engine or a missing listener each cancel the report.
 */
package com.fenrovia.engine;

/** Tells the timeout listener when locating found no position in its time. */
class PositionTimeout implements Runnable {
    final LocationEngine engine;

    PositionTimeout(LocationEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (engine.started && !engine.isLocationReady() && engine.timeoutListener != null)
            engine.timeoutListener.onTimeout();
    }
}
