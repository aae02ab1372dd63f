/*
 * UI-thread task that fills the scanner's status text with one line per reading: ID, label, RSSI
 * truncated to int, and serial number, separated by commas.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.engine.BeaconReading;

import java.util.Iterator;
import java.util.List;

class UpdateTextRunnable implements Runnable {
  final RefreshHandler handler;
  final List devices;
  final BeaconScanner host;

  UpdateTextRunnable(RefreshHandler context, List copy, BeaconScanner owner) {
    this.handler = context;
    this.devices = copy;
    this.host = owner;
  }

  public void run() {
    // The text starts with a line break, so an empty list leaves only CRLF in the view.
    String s = "\r\n";
    Iterator iter = this.devices.iterator();

    while (iter.hasNext()) {
      BeaconReading reading = (BeaconReading) iter.next();
      s = s + Long.toString(reading.beacon.btleId) + " , " + reading.beacon.label + " , "
          + Integer.toString((int) reading.getRssi()) + " , "
          + Long.toString(reading.beacon.serialNumber) + "\r\n";
    }
    this.host.statusText.setText(s);
  }
}
