package com.fenrovia.indoorgps;

// Pauses the receiver for the scan delay, then starts the next Wi-Fi scan
class ScanDelayThread extends Thread {
	final CloudWifiScanReceiver receiver;

	ScanDelayThread(final CloudWifiScanReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	public void run() {
		// Set before sleeping, so no broadcast starts a second scan chain during the delay.
		receiver.paused = true;
		try {
			Thread.sleep(receiver.activity.waitingTime);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}

		if (receiver.activity.wifiManager != null) {
			receiver.activity.wifiManager.startScan();
		}
		// Cleared only after the next scan is requested. An interrupt only shortens the delay.
		receiver.paused = false;
	}
}
