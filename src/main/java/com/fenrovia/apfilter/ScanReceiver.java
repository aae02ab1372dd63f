/*
 * Handles each scan-results broadcast. It passes the scan results through the activity's rules
 * when the filter is on, updates the scan model and rebuilds the list. Starting the next scan at
 * the end keeps scans running back to back for as long as the receiver is registered.
 */
package com.fenrovia.apfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import java.util.List;

class ScanReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context c, Intent intent) 
	{
		if (this.activity.wifiFilterOn)
		{
			List<ScanResult> fResults = this.activity.filterConfig.applyRules(this.activity.wifiManager.getScanResults());
			// The second argument tells the model whether the list was filtered.
			this.activity.scanModel.updateScanResults(fResults, true);
		}
		else
		{
			this.activity.scanModel.updateScanResults(this.activity.wifiManager.getScanResults(), false);
		}
		this.activity.refreshList();
		if (this.activity.wifiManager != null)
			this.activity.wifiManager.startScan();		
	}
	
	final APFilterActivity activity;
	
	ScanReceiver(APFilterActivity _activity)
	{
		this.activity = _activity;
	}
}
