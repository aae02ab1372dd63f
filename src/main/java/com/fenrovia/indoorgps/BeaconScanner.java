/*
 * Collects Bluetooth LE advertisements into a sorted list with one reading per device. The
 * constructor picks a callback style by API level, and startScanning starts one of four backends,
 * using a workaround backend when the device model matches the blacklist. Each advertisement
 * reaches processScanResult, which fills a MapTarget, parses iBeacon fields when the record starts
 * with one of two known prefixes, and hands it to recordBeacon to merge into beacons.
 * startScanning clears the list, arms the timeout timer and fires onStart; stopScanning stops
 * every backend and the timer.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.BeaconReading;
import com.fenrovia.engine.BeaconReadingComparator;
import com.fenrovia.engine.IBeaconId;
import com.fenrovia.engine.MapTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BeaconScanner {

	Context context;

	/**
	 * Static, so the interval is shared by every scanner instance.
	 */
	public static int scanInterval = 1000;
	public static void setScanInterval(int scanInterval) {
		BeaconScanner.scanInterval = scanInterval;
	}

	/**
	 * Milliseconds after a scan starts before the first new result fires onClear.
	 */
	public static int staleTimeout = 5000;
	public static void setStaleTimeout(int staleTimeoutMs){
		BeaconScanner.staleTimeout = staleTimeoutMs;
	}
	
	/**
	 * The smoothing window is stored in RefreshHandler.staleTimeoutMs, not in staleTimeout;
	 * getSmoothingWindow reads the same static field.
	 */
	public static void setSmoothingWindow(int windowMs){
		RefreshHandler.staleTimeoutMs = windowMs;
	}

	public static int getScanInterval() {
		return scanInterval;
	}

	public static int getStaleTimeout() {
		return staleTimeout;
	}
	
	public static int getSmoothingWindow() {
		return RefreshHandler.staleTimeoutMs;
	}
	
	public TextView statusText = null;
	
	/**
	 * Matched by substring against Build.MODEL, so any model name containing one of these entries
	 * uses the workaround scanners.
	 */
	private String blacklistedModels[] = {"GT-I950", "HTC One", "SM-G900", "X920", "901e"};

	private boolean bluetoothLeSupported;
	BluetoothAdapter bluetoothAdapter = null;

	private LeScanHandler legacyScanner = new LeScanHandler(this, this);
	private ScanHandler lollipopScanner = new ScanHandler(this, this);
	private BleScanner legacyWorkaroundScanner = new BleScanner(this);
	private LollipopBleScanner lollipopWorkaroundScanner = new LollipopBleScanner(this);

	/**
	 * Time of the last resetTimeout; recordBeacon measures staleTimeout from this moment.
	 */
	private long lastCycleTime;

	private RefreshHandler timeoutTimer = new RefreshHandler(this);

	/**
	 * recordBeacon keeps this list in BeaconReadingComparator order, which its binary search
	 * depends on.
	 */
	private List backingList = new ArrayList();//to hold BLE scan results
	//Synchronized view of the scan results, as they are added from the scan callbacks
	List beacons = Collections.synchronizedList(backingList);

	private boolean scanning = false;

	@TargetApi(18)
	public BeaconScanner(Context context) {
		this.context = context;
		//Does the device support Bluetooth LE
		if (context.getPackageManager() != null) {
			// Without a package manager, bluetoothLeSupported stays false and no adapter or
			// callbacks are set up, so startScanning and stopScanning do nothing.
			bluetoothLeSupported = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE);
		}
		
		//If so, initialize BLE scanner
		if (bluetoothLeSupported) {
			final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();

			// API 18 to 20 uses the adapter-level LeScanCallback; API 21 and up uses
			// BluetoothLeScanner with low-latency scan settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				leScanCallback = new LegacyScanCallback(this);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				leScanner = bluetoothAdapter.getBluetoothLeScanner();
				scanSettings = (new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
				scanCallback = new BleScanCallback(this);
			}
		}
	}

	/**
	 * Called once per advertisement from the scan callbacks, for example by LegacyScanCallback
	 * after any raw callback.
	 */
	final void processScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		MapTarget bleMT = new MapTarget();

		//Now we'll load up part of our bleMT structure

		bleMT.btleId = AccessPoint.macToLong(device.getAddress());
		bleMT.btlePower = rssi; //initial rssi

		bleMT.btleName = device.getName();//let's use picks up the name field
		bleMT.btleMac = device.getAddress();//let's use picks up the address field as a string

		//let's get the scan time
		bleMT.scanTime = System.currentTimeMillis();

		//let's see if this is an iBeacon
		//The standard iBeacon message has a prefix of this form
		//02011a1aff4c000215
		//So we'll scan the incoming message for that pattern

		//If the incoming BLE message had the typical iBeacon prefix we'll parse it and
		//add the appropriate info to the iBeacon field in the bleMT object.
		if ((HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x00,  0x09)).equals("02011A1AFF4C000215"))) {
			// Layout after the 9-byte prefix: bytes 9 to 24 are the 16-byte id, bytes 25 and 26
			// major, bytes 27 and 28 minor, and byte 29 a single value.
			String mac = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09,  0x09+0x10));
			String major = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09+0x10,  0x09+0x10+0x02));
			String minor = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09+0x10+0x02,  0x09+0x10+0x02+0x02));

			int xCode = Integer.parseInt(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09+0x10+0x02+0x02,  0x09+0x10+0x02+0x02+0x01)),16);
			// The byte parses as 0 to 255, so subtracting 256 maps, for example, 0xC5 = 197 to
			// -59.
			xCode = xCode-256;//since the byte is signed

			bleMT.iBeacon = new IBeaconId("02011A1AFF4C000215", mac, major, minor, xCode);
		}
		// Same parse for a second prefix that differs from the first only in its fifth byte; at
		// most one of the two can match, so iBeacon is assigned at most once.
		if ((HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x00,  0x09)).equals("02011A1BFF4C000215"))) {
			String mac = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09,  0x09+0x10));
			String major = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09+0x10,  0x09+0x10+0x02));
			String minor = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09+0x10+0x02,  0x09+0x10+0x02+0x02));

			int xCode = Integer.parseInt(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0x09+0x10+0x02+0x02,  0x09+0x10+0x02+0x02+0x01)),16);
			xCode = xCode-256;//since the byte is signed

			bleMT.iBeacon = new IBeaconId("02011A1BFF4C000215", mac, major, minor, xCode);
		}
		// Every advertisement is recorded, whether or not it matched an iBeacon prefix.
		recordBeacon(bleMT);
	}

	private void recordBeacon(MapTarget currentMapTarget) {
		// Fires onClear at most once per cycle; resetTimeout clears timedOut for the next
		// cycle.
		if (!timedOut && System.currentTimeMillis() - lastCycleTime > staleTimeout) {
			timedOut = true;
			if (this.callback != null) callback.onClear();
		}

		BeaconReading target = new BeaconReading(currentMapTarget);
		// The binary search is only valid because every insert below goes to the returned
		// insertion point, which keeps beacons sorted by BeaconReadingComparator.
		int result = Collections.binarySearch(beacons, target, new BeaconReadingComparator());

		// A match is the same device under the comparator, so its reading accumulates this RSSI
		// instead of getting a duplicate entry.
		if (result >= 0) {
			double rssi = currentMapTarget.btlePower;
			((BeaconReading)beacons.get(result)).addRssi(rssi);
		} else {
			double rssi = currentMapTarget.btlePower;
			BeaconReading currentScanResult = new BeaconReading(currentMapTarget);
			currentScanResult.addRssi(rssi);
			synchronized (beacons) {
				// A negative result encodes the insertion point as -(point) - 1; for example, -3
				// inserts at index 2.
				beacons.add(-result - 1, currentScanResult);
			}
		}
	}
	
	/**
	 * timedOut and lastCycleTime are reset before onStart fires, so results arriving after the
	 * start measure staleTimeout from this call.
	 */
	private void resetTimeout() {
		this.timeoutTimer.start(100);
		this.timedOut = false;
		this.lastCycleTime = System.currentTimeMillis();

		if (this.callback != null) callback.onStart();
	}

	private void cancelTimeout() {
		this.timeoutTimer.stop();
	}

	/**
	 * Once-per-cycle latch for onClear, set by recordBeacon and cleared by resetTimeout.
	 */
	boolean timedOut = false;

	/**
	 * The scanning flag makes a call while already scanning do nothing; below API 18 or without LE
	 * support nothing starts and scanning stays false.
	 */
	public void startScanning() {
		if (bluetoothLeSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !scanning) {
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
			boolean isBlacklisted = false;

			for (int i = 0; i < blacklistedModels.length; ++i) {
				if (Build.MODEL.contains(blacklistedModels[i])) {
					isBlacklisted = true;
				}
			}

			// Readings from the previous session are dropped, so RSSI accumulation starts fresh.
			beacons.clear();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (isBlacklisted) {
					legacyWorkaroundScanner.startScan();
				} else {
					legacyScanner.start();
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (isBlacklisted) {
					lollipopWorkaroundScanner.startScan();
				} else {
					lollipopScanner.start();
				}
			}

			// scanning becomes true only after a backend was started and the timer was armed.
			resetTimeout();
			scanning = true;
		}
	}

	BluetoothAdapter.LeScanCallback leScanCallback = null;
	ScanCallback scanCallback = null;
	BluetoothLeScanner leScanner = null;
	ScanSettings scanSettings = null;

	/**
	 * When set, it gets the unparsed device, RSSI and record before processScanResult runs.
	 */
	BleDeviceCallback rawScanCallback = null;

	void setRawScanCallback(BleDeviceCallback rawScanCallback){
		this.rawScanCallback = rawScanCallback;
	}

	ScanEventListener callback = null;

	void setCallback(ScanEventListener callback) {
		this.callback = callback;
	}

	/**
	 * All four backends are stopped, whichever one startScanning chose.
	 */
	public void stopScanning() {
		if (bluetoothLeSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && scanning) {
			legacyScanner.stop();
			lollipopScanner.stop();
			legacyWorkaroundScanner.stopScan();
			lollipopWorkaroundScanner.stopScan();
			cancelTimeout();
			scanning = false;
		}
	}

	public boolean isScanning() {
		return scanning;
	}

	public boolean isBluetoothLeSupported() {
		return bluetoothLeSupported;
	}

}
