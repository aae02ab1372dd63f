/*
 * Handles each Wi-Fi scan-results broadcast for the selector dialog. It merges the results into
 * wifiNetworks, keyed by SSID and BSSID and keeping the peak level, then sorts the list strongest
 * first. It shows the top network with its margin over the runner-up, then starts another scan so
 * results keep arriving while the dialog is open.
 */
package com.fenrovia.indoorgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {
	final BeaconSelectorDialog owner;
	WifiScanReceiver(BeaconSelectorDialog owner)
	{
		super();
		this.owner = owner;
	}
    @Override
    public void onReceive(Context c, Intent intent) {
        List<ScanResult> results = owner.wifiManager.getScanResults();
        
        for(ScanResult newEntry :results)
        {
        	boolean existed = false;
        	for(WifiNetwork oldEntry : owner.wifiNetworks)
        	{
        		// The same SSID and BSSID mean the same access point; only a stronger level
        		// replaces the stored one, so level holds the peak value.
        		if(newEntry.SSID.equals(oldEntry.scanResult.SSID)&&
        				newEntry.BSSID.equals(oldEntry.scanResult.BSSID))
        		{
        			existed = true;
        			if(newEntry.level>oldEntry.level)
        				oldEntry.level = newEntry.level;
        			break;
        		}
        	}
        	if(!existed)
        	{
        		owner.wifiNetworks.add(new WifiNetwork(owner, newEntry));
        	}
        }
        Collections.sort(owner.wifiNetworks, new WifiLevelComparator(owner));
        if(owner.wifiNetworks.size()>0)
        {
	        WifiNetwork wifiEntry = owner.wifiNetworks.get(0);
	        String info = "";
	        info += "SSID: " + wifiEntry.scanResult.SSID + "\r\n";
	        info += "MAC: " + wifiEntry.scanResult.BSSID + "\r\n";
	        info += "Power: " + wifiEntry.level + " dBm\r\n";
	        
	        if(owner.wifiNetworks.size()>1)
	        {
	        	// Margin over the second-strongest network; for example, -45 and -60 give 15 dB.
	        	info += "Confident Level: " + Integer.toString(wifiEntry.level-owner.wifiNetworks.get(1).level) +" dB";
	        }
	        
	        TextView w = (TextView)owner.findViewById(R.id.textViewWiFiMax);
	        w.setText(info);
	        w.setTextAppearance(owner.getContext(), R.style.boldText);
        }
        // Restarting the scan here keeps scanning continuous until dismiss unregisters this
        // receiver.
        owner.wifiManager.startScan();
    }
}
