/*
 * Drives a periodic update loop on an Android Handler. start sets running and posts message 0 at
 * once. Each handled message smooths the WifiPositioner, calls engine.update and posts itself
 * again after intervalMs. The loop continues until stop clears running or the positioner is
 * garbage-collected.
 */
package com.fenrovia.engine;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class UpdateHandler extends Handler {
    /**
     * Static, so a change made through any instance sets the delay for every instance.
     */
    static long intervalMs;
    private boolean running;
    /**
     * A weak reference, so the handler does not keep the positioner alive.
     */
    WeakReference positionerRef;

    UpdateHandler(WifiPositioner positioner) {
        running = false;
        positionerRef = new WeakReference(positioner);
    }

    public void stop(){
        running = false;
    }

    public void setInterval(long time) {
        intervalMs = time;
    }

    public void start( long newIntervalMs ) {
        running = true;
        intervalMs = newIntervalMs;
        scheduleNext( 0 );
    }

    public void scheduleNext( long a_Delay ) {
        // Removing any pending message 0 first keeps only one tick scheduled.
        removeMessages( 0 );
        sendMessageDelayed( obtainMessage( 0 ), a_Delay );
    }

    @Override
    public void handleMessage( Message msg ) {
        WifiPositioner positioner = (WifiPositioner) positionerRef.get();
        if( positioner != null && running ) {
            positioner.smooth();
            positioner.engine.update();
            scheduleNext( intervalMs);
        }
    }
 }
