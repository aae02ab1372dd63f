package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.fenrovia.engine.MapTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks which known Wi-Fi and BLE beacons have been seen. All four lists must stay sorted by
 * address for binary search.
 */
public class WifiBeaconScanner extends BeaconScanner {
	List<MapTarget> wifiBeacons = new ArrayList();
	List<MapTarget> bleBeacons = new ArrayList();
	List<MapTarget> wifiSeen = new ArrayList();
	List<MapTarget> bleSeen = new ArrayList();
	ScanUpdateListener listener = null;

	/** The Android Wifi manager. */
	WifiManager wifiManager;

	/** The {@link android.content.Context Android Context}. */
	final Context context2;

	/** The Wifi scan receiver, which is called when Wifi scan results are available. */
	WifiBeaconScanReceiver scanReceiver = new WifiBeaconScanReceiver(this);

	public WifiBeaconScanner(Context context) {
		super(context);
		context2 = context;

		// get a handle to the Wifi manager
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// register Wifi scanner Broadcast Receiver to receive scan results
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registered before the first startScan so its results are not missed.
		context.registerReceiver(scanReceiver, filter);

		wifiManager.startScan();
		startScanning();

		this.setRawScanCallback(new BleSeenCallback(this));
	}


	public void setListener(ScanUpdateListener l) {
		listener = l;
	}

	/**
	 * Call only once. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	void close() {
		context2.unregisterReceiver(scanReceiver);
		stopScanning();
	}

}
