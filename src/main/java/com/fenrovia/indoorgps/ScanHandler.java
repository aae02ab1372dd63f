/*
 * Cycles Bluetooth LE scanning through BluetoothLeScanner. Each message flips between a scan
 * window of scanMillis and a pause of pauseMillis, then reschedules itself while scanning is true.
 * The scanner comes from a weakly held BeaconScanner, while the callback and the settings come
 * from owner, and cycling ends once that scanner has been collected.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

@TargetApi(21)
class ScanHandler extends Handler {
	final BeaconScanner owner;
	boolean scanning = false;
	boolean scanInProgress = false;

	/**
	 * With these defaults, one cycle is 645 ms of scanning and 400 ms of pause, 1045 ms in all.
	 */
	int scanMillis = 645;
	int pauseMillis = 400;
	WeakReference ownerRef;

	ScanHandler(BeaconScanner owner, BeaconScanner extScanner) {
		super();
		this.owner = owner;
		ownerRef = new WeakReference(extScanner);
	}

	void start() {
		scanning = true;
		scheduleNext(0);
	}
	public void scheduleNext(long delayMillis) {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delayMillis);
	}
	void stop() {
		scanning = false;
		if (owner.leScanner != null && owner.scanCallback != null)
			owner.leScanner.stopScan(owner.scanCallback);
	}
	@Override
	public void handleMessage(Message msg) {
		if (scanning) {
			BeaconScanner extScanner = (BeaconScanner)ownerRef.get();
			if (extScanner != null) {
				if (scanInProgress == false) {
					if (extScanner.leScanner != null && owner.scanCallback != null)
						extScanner.leScanner.startScan(null, owner.scanSettings, owner.scanCallback);
					scanInProgress = true;
					scheduleNext(scanMillis);
				} 
				else {
					if (extScanner.leScanner != null && owner.scanCallback != null)
						extScanner.leScanner.stopScan(owner.scanCallback);
					scanInProgress = false;
					scheduleNext(pauseMillis);
				}
			}
		}
	}
}
