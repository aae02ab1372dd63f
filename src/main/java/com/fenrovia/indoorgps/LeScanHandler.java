/*
 * Cycles Bluetooth LE scanning through BluetoothAdapter startLeScan and stopLeScan. Each message
 * flips between a scan window of scanMillis and a pause of pauseMillis, then reschedules itself.
 * The adapter comes from a weakly held scanner, and the cycle stops for good once stop() clears
 * scanning or that scanner has been collected.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

@TargetApi(18)
class LeScanHandler extends Handler {
	final BeaconScanner owner;
	boolean scanning = false;
	boolean scanInProgress = false;
 
	/**
	 * With these defaults, one cycle is 645 ms of scanning and 100 ms of pause, 745 ms in all.
	 */
	int scanMillis = 645;
	int pauseMillis = 100;
	WeakReference ownerRef;

	LeScanHandler(BeaconScanner owner, BeaconScanner extScanner) {
        super();
        this.owner = owner;
		ownerRef = new WeakReference(extScanner);
	}

	void start() {
		scanning = true;
		scheduleNext(0);
	}
	public void scheduleNext(long delayMillis) {
		// Dropping pending what-0 messages first keeps a single cycle running, even when start or
		// scheduleNext is called again.
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delayMillis);
	}
	void stop() {
		scanning = false;
		if (owner.bluetoothAdapter != null && owner.leScanCallback != null)
		    owner. bluetoothAdapter.stopLeScan(owner.leScanCallback);
	}
	@Override
	public void handleMessage(Message msg) {
		if (scanning) {
            BeaconScanner extScanner = (BeaconScanner)ownerRef.get();
			if (extScanner != null) {
				if (scanInProgress == false) {
					if (extScanner.bluetoothAdapter != null && owner.leScanCallback != null)
                        extScanner.bluetoothAdapter.startLeScan( owner.leScanCallback);
					scanInProgress = true;
					scheduleNext(scanMillis);
				}
				else {
					if (extScanner.bluetoothAdapter != null && owner.leScanCallback != null)
                        extScanner.bluetoothAdapter.stopLeScan(owner.leScanCallback);
					scanInProgress = false;
					scheduleNext(pauseMillis);
				}
			}
		}
	}
}
