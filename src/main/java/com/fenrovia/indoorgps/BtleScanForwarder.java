/*
 * Receives raw BLE scan callbacks and posts each one to the owner activity's UI thread as a
 * BtleResultUpdater, because that updater changes the dialog's list and views.
 */
package com.fenrovia.indoorgps;

import android.bluetooth.BluetoothDevice;

class BtleScanForwarder implements BleDeviceCallback
{
	final BeaconSelectorDialog dialog;
	BtleScanForwarder(BeaconSelectorDialog owner)
	{
		dialog = owner;
	}
	@Override
	public void onDeviceFound(final BluetoothDevice device, final int rssi,
			final byte[] scanRecord) {
		dialog.ownerActivity.runOnUiThread(new BtleResultUpdater(this, device, rssi, scanRecord));
	}
}
