/*
 * Callback for a found Bluetooth device, with its rssi value and raw scan record bytes.
 */
package com.fenrovia.indoorgps;

import android.bluetooth.BluetoothDevice;

interface BleDeviceCallback {
	public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
