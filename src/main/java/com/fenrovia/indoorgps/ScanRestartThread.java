package com.fenrovia.indoorgps;

class ScanRestartThread extends Thread {
	final MainWifiScanReceiver receiver;

	ScanRestartThread(MainWifiScanReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {

		// Result handling stops for waitingMillis. The next scan is then started even if the
		// sleep was interrupted.
		receiver.scanPaused = true;

		// sleep
		try {
			Thread.sleep(receiver.activity.waitingMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (receiver.activity.wifiManager != null) { // for some reason wifimanager can be null
			receiver.activity.wifiManager.startScan();
		}
		receiver.scanPaused = false;
	}

}
