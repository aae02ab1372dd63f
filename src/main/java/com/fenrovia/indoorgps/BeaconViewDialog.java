/*
 * Shows the stored details of one placed beacon, held in the MapTarget beaconInfo, which the
 * caller assigns before the dialog is shown. onCreate fills the Wi-Fi and/or BLE sections
 * according to beaconInfo.type, wires the action buttons to listener classes that call the
 * BeaconActionListener, and copies the links and push name into the editable views. Clicking a
 * power label opens an edit dialog that writes the new power back into beaconInfo and redraws
 * through showWifiInfo or showBtleInfo. OkClickListener saves the edited texts into beaconInfo.
 */
package com.fenrovia.indoorgps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovia.engine.DecodedBeaconId;
import com.fenrovia.engine.IBeaconId;
import com.fenrovia.engine.MapTarget;

public class BeaconViewDialog extends Dialog {
	/**
	 * Must be set before show; onCreate dismisses at once when it is null.
	 */
	MapTarget beaconInfo = null;

	public TextView qrCodeView;
	public TextView storeQrCodeView;
	public EditText pushNameEdit;
	/**
	 * Optional; each button listener checks it for null before calling it.
	 */
	BeaconActionListener listener=null;

    public BeaconViewDialog(Context context) {
            super(context);
    }

    private void fillQrCode() {
        // When no link is stored, the view keeps its layout text.
        if (beaconInfo.pushLink != null) {
            qrCodeView.setText(beaconInfo.pushLink);
        }
    }

    private void fillStoreQrCode() {
        if (beaconInfo.storeLink != null) {
            storeQrCodeView.setText(beaconInfo.storeLink);
        }
    }

    private void fillPushName() {
        if (beaconInfo.pushName != null) {
            pushNameEdit.setText(beaconInfo.pushName);
        }
    }

	public void showWifiInfo()
	{
		// The text is rebuilt from beaconInfo on each call, so WifiPowerConfirmListener can call
		// this method again after it changes wifiPower.
		String info = "";
		info += "SSID: " + beaconInfo.wifiSsid + "\r\n";
		info += "MAC: " + beaconInfo.wifiMac + "\r\n";
		info += "Power: " + beaconInfo.wifiPower + " dBm";
		
		TextView w = (TextView)this.findViewById(R.id.textViewWiFiInfo);
		w.setText(info);
		w.setTextAppearance(this.getContext(), R.style.boldText);
	}

	public void setListener(BeaconActionListener listener)
	{
		this.listener = listener;
	}

    public void showBtleInfo() {
        // BtlePowerConfirmListener calls this method again after it changes btlePower; the iBeacon
        // block is only written when beaconInfo.iBeacon is set.
        String info = "";
        info += "Name: " + beaconInfo.btleName + "\r\n";
        info += "MAC: " + beaconInfo.btleMac + "\r\n";
        info += "Power: " + beaconInfo.btlePower + " dBm";

        TextView w = (TextView) this.findViewById(R.id.textViewBTLEInfo);
        w.setText(info);
        w.setTextAppearance(this.getContext(), R.style.boldText);

        if (beaconInfo.iBeacon != null) {
            String iBeaconInfo = "";
            iBeaconInfo += "(This is iBeacon !)\r\n";
            iBeaconInfo += "Proximity UUID: " + beaconInfo.iBeacon.proximityUuid + "\r\n";
            // Major and minor are stored as hex strings and shown in decimal; for example, "00FF"
            // becomes 255.
            iBeaconInfo += "Major: " + Integer.parseInt(beaconInfo.iBeacon.major, 16) + "\r\n";
            iBeaconInfo += "Minor: " + Integer.parseInt(beaconInfo.iBeacon.minor, 16) + "\r\n";
            iBeaconInfo += "1M Tx Power: " + beaconInfo.iBeacon.txPower + " dBm\r\n";

            // DecodedBeaconId also decodes the same fields into an alternative major, minor and
            // battery reading, which is shown after "or".
            IBeaconId iBeaconId = new IBeaconId(beaconInfo.iBeacon.prefix, beaconInfo.iBeacon.proximityUuid, beaconInfo.iBeacon.major, beaconInfo.iBeacon.minor, beaconInfo.iBeacon.txPower);
            DecodedBeaconId eddiId = new DecodedBeaconId(iBeaconId);

            iBeaconInfo += "or\r\n";
            iBeaconInfo += "Major: " + Integer.toString(Integer.parseInt(eddiId.major, 16)) + "\r\n";
            iBeaconInfo += "Minor: " + Integer.toString(Integer.parseInt(eddiId.minor, 16)) + "\r\n";
            iBeaconInfo += "Battery: " + Integer.toString(eddiId.battery) + " %\r\n";
            w = (TextView) this.findViewById(R.id.textViewIBeaconInfo);
            w.setText(iBeaconInfo);
        }
    }

    @Override
    public void dismiss() {
            super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.beaconview_dialog);
            
            // With no beaconInfo there is nothing to show, and returning here skips every step
            // that reads it.
            if(beaconInfo==null)
            {
            	dismiss();
            	return;
            }
            // scan type 3: WiFi and BTLE, 1: WiFi only, 2: BTLE only
            if(beaconInfo.type==3||beaconInfo.type==1)
            {
	            showWifiInfo();
	            ((TextView)this.findViewById(R.id.textViewWiFiInfo)).setOnClickListener(new WifiPowerClickListener(this));
            }
            // Type 3 passes both checks, so both sections are filled and both power labels become
            // clickable.
            if(beaconInfo.type==3||beaconInfo.type==2)
            {
	            showBtleInfo();
	            ((TextView)this.findViewById(R.id.textViewBTLEInfo)).setOnClickListener(new BtlePowerClickListener(this));
            }
            
            this.findViewById(R.id.buttonBeaconOK).setOnClickListener(new OkClickListener(this));
            this.findViewById(R.id.buttonBeaconMove).setOnClickListener(new MoveClickListener(this));
            // Replace is disabled below API level 18, so the listener attached next only receives
            // clicks on newer devices.
            if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
            	this.findViewById(R.id.buttonBeaconReplace).setEnabled(false);
            }
            this.findViewById(R.id.buttonBeaconReplace).setOnClickListener(new ReplaceClickListener(this));
            this.findViewById(R.id.buttonBeaconDelete).setOnClickListener(new DeleteClickListener(this));

            // These views are looked up before the fill methods run, because those methods write
            // into them.
            qrCodeView = (TextView) this.findViewById(R.id.textViewQRcodeView);
            storeQrCodeView = (TextView) this.findViewById(R.id.textViewStoreQRcodeView);
            pushNameEdit = (EditText) this.findViewById(R.id.editTextPushNameView);

            pushNameEdit.setOnClickListener(new ViewNameFocusListener(this));

            // Filling comes last so that stored values replace the layout's defaults; a null field
            // keeps its default.
            fillStoreQrCode();
            fillQrCode();
            fillPushName();
    }

}
