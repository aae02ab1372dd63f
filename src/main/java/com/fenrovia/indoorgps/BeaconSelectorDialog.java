/*
 * Shows a dialog that scans nearby Bluetooth LE devices and Wi-Fi networks at the same time, so
 * the user can pick the strongest of each, plus optional QR codes and a push name, before adding
 * an entry. onCreate starts the BLE scanner, whose results BtleScanForwarder posts to the UI
 * thread, registers wifiReceiver for scan broadcasts and starts a Wi-Fi scan. The receivers keep
 * btleDevices and wifiNetworks sorted strongest first, and the getters return the first entry of a
 * list only when its checkbox is ticked. dismiss stops the scanner and unregisters the receiver,
 * so it relies on onCreate having registered it first.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BeaconSelectorDialog extends Dialog {
    private BeaconScanner bleScanner;

    public TextView infoTextView;
    public Button addButton;
    public LinearLayout pushInfoLayout;
    public ScrollView scrollView;
    public TextView qrCodeView;
    public TextView storeQrCodeView;
    public EditText pushNameEdit;
    private String pendingName = "";
	Activity ownerActivity;

	OnAddListener addListener = null;

	WifiManager wifiManager;
	
	public WifiNetwork getWifiEntry()
	{
		// Returns null when no network has been seen or the Wi-Fi checkbox is unticked; otherwise
		// returns index 0, which is the strongest network because WifiScanReceiver sorts the list
		// by level, descending.
		if(wifiNetworks.size()==0)
			return null;
		CheckBox c=(CheckBox) this.findViewById(R.id.checkBoxAddWiFi);
		if(c.isChecked())
			return wifiNetworks.get(0);
		
		return null;
	}
	
	public void setAddListener(OnAddListener listener)
	{
		this.addListener = listener;
	}
	
	/**
	 * Set in onCreate; BtleResultUpdater measures elapsed time from this value to fill the
	 * progress bar and to enable the add button.
	 */
	long scanStartTime;
	
	/**
	 * Created with the dialog so that onCreate registers, and dismiss unregisters, the same
	 * instance.
	 */
	WifiScanReceiver wifiReceiver = new WifiScanReceiver(this);
	
	List<WifiNetwork> wifiNetworks = new ArrayList<WifiNetwork>();
	
	public BtleDevice getBtleEntry()
	{
		if(btleDevices.size()==0)
			return null;
		CheckBox c=(CheckBox) this.findViewById(R.id.checkBoxAddBTLE);
		if(c.isChecked())
			return btleDevices.get(0);
		
		return null;
	}
	
	public String getQrCode()
	{
		String code = null;
		// The placeholder label means no code was scanned, so null is returned instead of the
		// placeholder text.
		if(qrCodeView.getText().toString().equals("Click to scan QRcode"))
			return code;
		return qrCodeView.getText().toString();
	}
	
	public String getStoreQrCode()
	{
		String code = null;
		if(storeQrCodeView.getText().toString().equals("Click to scan QRcode"))
			return code;
		return storeQrCodeView.getText().toString();
	}

	static int scanWindowSeconds = 3; // seconds of scanning before the add button is enabled
	
	/**
	 * BtleResultUpdater re-sorts this list by maxRssi, descending, after every result, so index 0
	 * is the strongest device seen so far.
	 */
	List<BtleDevice> btleDevices = new ArrayList<BtleDevice>();
	
	public void confirmAdd()
	{
		// The add listener, if one is set, runs before dismiss stops scanning and unregisters the
		// Wi-Fi receiver.
		if(addListener!=null)
			addListener.onAdd();
		dismiss();
	}
	
	public String getPushName() {
		String name = null;
		// An empty field is reported as null rather than as an empty string.
		if (pushNameEdit.getText().toString().equals(""))
			return name;
		return pushNameEdit.getText().toString();
	}

	public void onCancelClick() {
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		bleScanner.stopScanning();
		getContext().unregisterReceiver(wifiReceiver);
	}
	
	@Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.beaconselector_dialog);

        infoTextView = (TextView) this.findViewById(R.id.textView);
        addButton = (Button) this.findViewById(R.id.buttonBeaconAdd);
        pushInfoLayout = (LinearLayout) this.findViewById(R.id.pushInfoLayout);
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);

        // Without Bluetooth LE support, the BTLE checkbox is disabled and cleared, so getBtleEntry
        // returns null.
        if (!bleScanner.isBluetoothLeSupported()) {
            this.findViewById(R.id.checkBoxAddBTLE).setEnabled(false);
            ((CheckBox) this.findViewById(R.id.checkBoxAddBTLE)).setChecked(false);
        }
        bleScanner.startScanning();
        // BtleScanForwarder hands each raw result to the UI thread, where BtleResultUpdater merges
        // it into btleDevices.
        bleScanner.setRawScanCallback(new BtleScanForwarder(this));
        // Wi-Fi results reach wifiReceiver while the dialog is open.
        wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        // The receiver is registered before startScan so that the first results broadcast reaches
        // it; WifiScanReceiver then restarts the scan after each batch.
        getContext().registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
		
        ((Button) this.findViewById(R.id.buttonBeaconAdd)).setOnClickListener(new AddClickListener(this));
        ((Button) this.findViewById(R.id.buttonBeaconCancel)).setOnClickListener(new CancelClickListener(this));

        // BtleResultUpdater enables the add button once more than scanWindowSeconds have passed
        // since this time.
        scanStartTime = System.currentTimeMillis();
        qrCodeView = (TextView) this.findViewById(R.id.textViewQRcode);
        storeQrCodeView = (TextView) this.findViewById(R.id.textViewStoreQRcode);
        pushNameEdit = (EditText) this.findViewById(R.id.editTextPushName);

        pushNameEdit.setOnClickListener(new AddNameFocusListener(this));
    }

	public BeaconSelectorDialog(Context context) {
		super(context);
        bleScanner = new BeaconScanner (context);
		// The context must be a BaseActivity, because BtleScanForwarder calls runOnUiThread on it;
		// any other context fails this cast.
		ownerActivity = (BaseActivity)context;
	}

}
