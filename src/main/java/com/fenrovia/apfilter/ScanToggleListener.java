package com.fenrovia.apfilter;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Toast;

/**
 * Starts or stops continuous scanning to match the toggle. Turning it on registers the receiver
 * for SCAN_RESULTS_AVAILABLE_ACTION and starts the first scan; each received broadcast then starts
 * the next one.
 */
class ScanToggleListener implements View.OnClickListener
{

	@Override
	public void onClick(View _view) 
	{
		if (this.activity.scanToggle.isChecked())
		{
			this.activity.registerReceiver(activity.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			this.activity.wifiManager.startScan();	
			if (this.activity.wifiFilterOn)
			{
				// The toast names the loaded filter, so the user sees which rules apply to this
				// scan.
				this.activity.showToast("Location Filter:" + this.activity.filterConfig.filterName + " loaded", Toast.LENGTH_SHORT);
			}
			this.activity.scanning = true;
		}
		else
		{
			// Android throws when unregistering a receiver that is not registered, and onPause may
			// already have done so, so the flag is checked first.
			if (this.activity.scanning)
			{
				this.activity.unregisterReceiver(activity.scanReceiver);
			}
			this.activity.scanning = false;
			// Rebuilding the list after scanning stops makes the adapter re-enable the checkboxes.
			this.activity.refreshList();
		}
	}

	final APFilterActivity activity;
	
	ScanToggleListener(APFilterActivity _activity)
	{
		this.activity = _activity;
	}
}
