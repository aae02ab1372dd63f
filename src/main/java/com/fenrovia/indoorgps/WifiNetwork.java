/*
 * Pairs a Wi-Fi scan result with a mutable level, which WifiScanReceiver raises to the strongest
 * value seen.
 */
package com.fenrovia.indoorgps;

import android.net.wifi.ScanResult;

class WifiNetwork
{
	final BeaconSelectorDialog owner;
	int level;
	final ScanResult scanResult;
	WifiNetwork(BeaconSelectorDialog owner, ScanResult scanResult)
	{
		this.owner = owner;
		level=-100;
		this.scanResult = scanResult;
		level = scanResult.level;
	}
}
