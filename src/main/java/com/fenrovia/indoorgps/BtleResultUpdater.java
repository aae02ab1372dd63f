/*
 * Runs on the UI thread for each BLE scan result forwarded by BtleScanForwarder and merges it into
 * the selector dialog's btleDevices list by device address. For a known device it refreshes
 * current and peak RSSI, the name and the iBeacon fields. A new device is added, with iBeacon
 * fields parsed from fixed offsets of the raw scan record when bytes 4 to 8 match the iBeacon
 * prefix. The list is then sorted strongest first and the top device is shown. A progress bar
 * fills over scanWindowSeconds, and the add button is enabled after that.
 */
package com.fenrovia.indoorgps;

import android.bluetooth.BluetoothDevice;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrovia.engine.DecodedBeaconId;
import com.fenrovia.engine.IBeaconId;

import java.util.Arrays;
import java.util.Collections;

class BtleResultUpdater implements Runnable
{
	final BluetoothDevice device;
	final int rssi;
	final byte[] scanRecord;
	
	final BtleScanForwarder outer;
	BtleResultUpdater(BtleScanForwarder outer, BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		this.outer = outer;
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
	}
	@Override
	public void run() {
		boolean newDevice = true;
		// Devices are matched by MAC address; at most one entry can match, because a new entry is
		// only added when none does.
		for(BtleDevice btleDevice : outer.dialog.btleDevices)
		{
			if(btleDevice.address.equals(device.getAddress()))
			{
				newDevice = false;
				btleDevice.currentRssi = rssi;
				if(rssi>btleDevice.maxRssi)
					btleDevice.maxRssi = rssi;
				// A null name from a later result never clears a name that is already known.
				if(device.getName()!=null)
				{
					if(btleDevice.name!=null)
					{
						if(!btleDevice.name.equals(device.getName()))
							btleDevice.name = device.getName();
					}
					else
					{
						btleDevice.name = device.getName();
					}
				}
				// Only devices recognised as iBeacons when first seen are refreshed here, from the
				// same byte ranges used when they were added.
				if(btleDevice.prefixHex!=null)
				{
					if(!btleDevice.proximityUuid.equals(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 9,25))))
					{
						btleDevice.proximityUuid = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 9,25));
					}
					if(!btleDevice.major.equals(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 25, 27))))
					{
						btleDevice.major = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 25, 27));
					}
					if(!btleDevice.minor.equals(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 27, 29))))
					{
						btleDevice.minor = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 27, 29));
					}
					// The one-byte power is read as 0 to 255 and then 256 is subtracted; for
					// example, byte C5 gives 197 - 256 = -59.
					if(btleDevice.txPower!=(Integer.parseInt(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 29, 30)), 16)-256))
					{
						btleDevice.txPower=Integer.parseInt(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 29, 30)), 16)-256;
					}
				}
				break;
			}
		}
		if(newDevice)
		{
			BtleDevice btleDevice = new BtleDevice(device.getName(), device.getAddress(), rssi);
			String prefixHex = HexCodec.toHex(Arrays.copyOfRange(scanRecord,4,9));
			if(prefixHex.equals("FF4C000215"))//iBeacon prefix
			{
				// The stored prefix spans bytes 0 to 8, while only bytes 4 to 8 were matched.
				btleDevice.prefixHex = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 0,9));
				btleDevice.proximityUuid = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 9,25));
				btleDevice.major = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 25, 27));
				btleDevice.minor = HexCodec.toHex(Arrays.copyOfRange(scanRecord, 27, 29));
				btleDevice.txPower=Integer.parseInt(HexCodec.toHex(Arrays.copyOfRange(scanRecord, 29, 30)), 16)-256;
			}
			outer.dialog.btleDevices.add(btleDevice);
		}
        // Sorting by maxRssi, descending, after every result keeps the strongest device at index
        // 0, which is the entry getBtleEntry returns.
        Collections.sort(outer.dialog.btleDevices, new BtleRssiComparator());
        int maxRssiIndex = 0;
        if(outer.dialog.btleDevices.size()>0)
        {
	        BtleDevice btleEntry = outer.dialog.btleDevices.get(maxRssiIndex);
	        String info = "";
	        info += "Name: " + btleEntry.name + "\r\n";
	        info += "MAC: " + btleEntry.address + "\r\n";
	        info += "Max Hold Power: " + btleEntry.maxRssi + " dBm\r\n";
	        info += "Current Power: " + btleEntry.currentRssi + " dBm\r\n";
	        
	        if(outer.dialog.btleDevices.size()>maxRssiIndex+1)
	        {
	        	// Confidence is the peak-RSSI gap to the runner-up; for example, -55 and -70 give
	        	// 15 dB. It is left out when only one device has been seen.
	        	info += "Confident Level: " + Integer.toString(btleEntry.maxRssi-outer.dialog.btleDevices.get(maxRssiIndex+1).maxRssi) +" dB";
	        }
	        
	        TextView w = (TextView)outer.dialog.findViewById(R.id.textViewBTLEMax);
	        w.setText(info);
	        w.setTextAppearance(outer.dialog.getContext(), R.style.boldText);

	        if(btleEntry.prefixHex!=null)
	        {
	        	String iBeaconInfo="";
	        	iBeaconInfo += "(This is iBeacon !)\r\n";
		        iBeaconInfo += "Proximity UUID: " + btleEntry.proximityUuid + "\r\n";
		        // Hex major and minor are shown in decimal.
		        iBeaconInfo += "Major: " + Integer.toString(Integer.parseInt(btleEntry.major, 16)) + "\r\n";
		        iBeaconInfo += "Minor: " + Integer.toString(Integer.parseInt(btleEntry.minor, 16)) + "\r\n";
		        iBeaconInfo += "1M Tx Power: " + btleEntry.txPower + " dBm\r\n";
		        
		        IBeaconId iBeaconId = new IBeaconId(btleEntry.prefixHex, btleEntry.proximityUuid, btleEntry.major, btleEntry.minor, btleEntry.txPower);
		        DecodedBeaconId eddiId = new DecodedBeaconId(iBeaconId);
		        
		        iBeaconInfo += "or\r\n";
		        iBeaconInfo += "Major: " + Integer.toString(Integer.parseInt(eddiId.major, 16)) + "\r\n";
		        iBeaconInfo += "Minor: " + Integer.toString(Integer.parseInt(eddiId.minor, 16)) + "\r\n";
		        iBeaconInfo += "Battery: " + Integer.toString(eddiId.battery) + " %\r\n";
		        w = (TextView)outer.dialog.findViewById(R.id.textViewIBeaconMax);
		        w.setText(iBeaconInfo);
	        }
	        else
	        {
		        // Cleared so that an earlier iBeacon's details do not remain when a non-iBeacon
		        // device takes the top spot.
		        w = (TextView)outer.dialog.findViewById(R.id.textViewIBeaconMax);
		        w.setText("");
	        }
        }

        
        long elapse = System.currentTimeMillis() - outer.dialog.scanStartTime;
        
        // Elapsed milliseconds are scaled to a percentage of the window; for example, 1500 of 3000
        // ms gives 50, and the value is capped at 100.
        int percent = ((int)elapse)*100/(1000*BeaconSelectorDialog.scanWindowSeconds);
        if(percent>100)
        	percent = 100;
        
        ProgressBar pb = (ProgressBar)outer.dialog.findViewById(R.id.progressBarBeaconWait);
        pb.setProgress(percent);
        
        // Progress only advances when a BLE result arrives, so the add button is enabled by the
        // first result that comes after the window ends.
        if(elapse>1000*BeaconSelectorDialog.scanWindowSeconds)
        {
        	outer.dialog.findViewById(R.id.buttonBeaconAdd).setEnabled(true);
        }
	}
}
