/*
 * Runs periodic beacon maintenance for a weakly held BeaconScanner. Each message updates all of
 * its readings, expires stale ones and replaces its list. When a callback exists, it also posts
 * the status text to the UI thread and may deliver reading snapshots. start arms the loop, stop
 * makes later messages do nothing, and each handled message with a live owner queues the next one.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenrovia.engine.BeaconReading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class RefreshHandler extends Handler {
  /**
   * Age in milliseconds past which a reading is expired; being static, it is shared by every
   * handler.
   */
  static int staleTimeoutMs = 9000;
  /**
   * Weak, so a pending message does not keep the scanner alive; once the scanner is collected, no
   * further refresh is queued.
   */
  private WeakReference ownerRef = null;
  int refreshIntervalMs = 20;
  private boolean running = false;
  private long lastSendTime = 0;

  RefreshHandler(BeaconScanner owner) {
    this.ownerRef = new WeakReference(owner);
  }

  public void stop() {
    this.running = false;
  }

  public void start(int delay) {
    this.running = true;
    scheduleRefresh(delay);
  }

  public void scheduleRefresh(long delayMs) {
    // Removing any pending refresh first keeps at most one refresh message queued.
    removeMessages(0);
    sendMessageDelayed(obtainMessage(0), delayMs);
  }

  public void handleMessage(Message msg) {
    if (this.running) {
      BeaconScanner owner = (BeaconScanner) this.ownerRef.get();
      if (owner != null) {
        List newBeacons = new ArrayList();
        List beaconList = Collections.synchronizedList(new ArrayList(owner.beacons));
        Iterator iter = beaconList.iterator();

        while (iter.hasNext()) {
          BeaconReading beacon = (BeaconReading) iter.next();
          beacon.update();
          // Example: a reading last seen 10,000 ms ago exceeds 9,000, so it is expired and left
          // out of the new list.
          long timeout = System.currentTimeMillis() - beacon.getLastSeenTime();
          if (timeout > staleTimeoutMs) {
            beacon.expire();
          } else {
            newBeacons.add(beacon);
          }
        }

        owner.beacons = newBeacons;
        if (owner.callback != null) {
          if ((owner.statusText != null) && (owner.statusText.getVisibility() != View.INVISIBLE)) {
            List copy = Collections.synchronizedList(new ArrayList(owner.beacons));
            ((Activity) owner.context).runOnUiThread(new UpdateTextRunnable(this, copy, owner));
          }

          // Snapshots go out only after the scanner reports a timeout and more than scanInterval
          // ms have passed since the previous send.
          if ((owner.timedOut) && (System.currentTimeMillis() - this.lastSendTime > BeaconScanner.scanInterval)) {
            List locs = Collections.synchronizedList(new ArrayList());
            synchronized (owner.beacons) {
              Iterator beaconIter = owner.beacons.iterator();

              while (beaconIter.hasNext()) {
                BeaconReading beacon = (BeaconReading) beaconIter.next();
                locs.add(beacon.snapshot());
              }
            }

            owner.callback.onResult(locs);
            this.lastSendTime = System.currentTimeMillis();
          }
        }
      }

      // Reschedules until stop is called or the owner is gone.
      if (owner != null)
        scheduleRefresh(this.refreshIntervalMs);
    }
  }
}
