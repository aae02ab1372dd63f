/*
 * Receives Android BLE scan callbacks for a BeaconScanner. Each result goes first to the scanner's
 * raw callback, if one is set, then to processScanResult, each time with the device, the RSSI and
 * the raw advertisement bytes. Scan failures are only logged by error name; a code outside the
 * four checked logs nothing.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

class BleScanCallback extends ScanCallback {

	final BeaconScanner scanner;

	BleScanCallback(final BeaconScanner scanner) {
		super();
		this.scanner = scanner;
	}

	@TargetApi(21)
	@Override
	public void onScanFailed(final int errorCode) {
		if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
			Log.e("ScanFailed", "SCAN_FAILED_ALREADY_STARTED");
		} else if (errorCode == SCAN_FAILED_INTERNAL_ERROR) {
			Log.e("ScanFailed", "SCAN_FAILED_INTERNAL_ERROR");
		} else if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
			Log.e("ScanFailed", "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
		} else if (errorCode == SCAN_FAILED_FEATURE_UNSUPPORTED) {
			Log.e("ScanFailed", "SCAN_FAILED_FEATURE_UNSUPPORTED");
		}
	}

	@TargetApi(21)
	@Override
	public void onScanResult(final int callbackType, final ScanResult result) {
		super.onScanResult(callbackType, result);
		// The raw callback is optional, and processScanResult runs whether or not it is set.
		if (scanner.rawScanCallback != null) {
			scanner.rawScanCallback.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord()
					.getBytes());
		}
		scanner.processScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
	}

}
