/*
 * Base screen that BeaconScanActivity extends. It holds feature flags as static fields shared by
 * every screen, plus per-screen state, views and map overlays. onCreate records the display
 * density for label drawing, inflates the main layout, builds the LocationEngine and takes its
 * GeoUtils. It then applies the flags to view visibility and restores the saved choice between
 * Wi-Fi and BLE positioning. Helper methods check that Bluetooth or Wi-Fi is on, prompting the
 * user with a dialog when it is not, and launch a QR scan. Several hooks, such as the map click
 * and size callbacks, do nothing in this class.
 */
package com.fenrovia.indoorgps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovia.apfilter.OuiVendorTable;
import com.fenrovia.core.SailsModule;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.LocationEngine;
import com.fenrovia.engine.PositionBuffer;
import com.fenrovia.engine.TrackLogger;
import com.fenrovia.engine.label.IconMarker;
import com.fenrovia.engine.label.OverlayLayer;
import com.fenrovia.engine.label.ScreenDensity;
import com.fenrovia.engine.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class BaseActivity.
 */
public class BaseActivity extends Activity {
    /**
     * Static, so these flags are shared by every activity instance in the process and keep their
     * values when an activity is recreated. onCreate reads showFloorHint, showSmartHeading,
     * showTechnology and showBeaconLog only once, so changing them later does not update views
     * that are already set up.
     */
    public static boolean autoStart = false;
    public static boolean adminMode = false;
    public static boolean showFloorHint = false;
    public static boolean showSmartHeading = false;
    public static boolean useLegacyScan = false;
    public static boolean showBeaconLog = false;
    public static boolean showTechnology = true;
    public static boolean debugMode = false;
    /** Lets LicenseManager pass every check; final, so nothing can set it. */
    static final boolean skipLicenseCheck = false;
    /** Branded and demo builds leave out the About screen. */
    public static boolean aboutUsDisabled = false;
    public static boolean isLoggedIn = false;
    /** The Wi-Fi scans of the last recorded path (build screen) and its scan count (cloud screen). */
    static List lastScanResults;
    static int lastScanCount;
	public Toast lastToast = null;
	boolean firstRun = true;
    boolean enabledFlag = true;
    /**
     * Static counters, shared across all instances, unlike the instance fields around them.
     */
    static int sessionCount;
    static int launchCount = 0;
    SailsModule sailsModule;
    public Toast toast;
	public WifiManager wifiManager;
    Button actionButton;
    List scanResults;
    List knownDevices;

	File selectedFile = null;
	WifiBeaconScanner wifiScanner = null;

	TrackLogger trackLogger = new TrackLogger();
	/** The positions located in GO mode, the trail of fixes. */
	PositionBuffer positionBuffer = new PositionBuffer();
	List routeList = new ArrayList();
	
    
    boolean isScanActive;
	OuiVendorTable vendorTable = null;

	boolean ready = false;

    boolean locked = false;

	int wifiStrategy = 2;
    int bleStrategy = 2;

    long scanTimeoutMs = 3500;
    boolean wasResumed;

	boolean sendData = false;
	boolean autoScroll = true;
	List beacons = new ArrayList();

	int floorIndex = 0;
	int maxLines = 5;
	int minCount = 0;
    public LocationEngine locationEngine;
	/** The ends of the path being recorded; (1, 1) means not placed. */
	GeoPoint startPoint = new GeoPoint(1.0, 1.0);
    public GeoUtils geoUtils;
	GeoPoint endPoint = new GeoPoint(1.0, 1.0);
	IconMarker greenMarker;
	IconMarker locationMarker;
	OverlayLayer pathOverlay = new OverlayLayer();
	public OverlayLayer beaconOverlay = new OverlayLayer();
	OverlayLayer pointMarkers = new OverlayLayer();
	OverlayLayer circleMarkers = new OverlayLayer();
	OverlayLayer trackOverlay = new OverlayLayer();
	OverlayLayer robustOverlay = new OverlayLayer();

	File mapDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SAILSMap");
	/**
	 * Built once when the class loads. fet1fPath and renderPath append file names to it, so all
	 * three point inside the same folder that mapDirectory names.
	 */
	static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SAILSMap";
	static final String fet1fPath = rootDir + "/fet1f.map";
	static final String renderPath = rootDir + "/render.xml";

	/**
	 * The base version returns true in every case.
	 */
	public boolean isRecording() {
		return true;
	}

    RadioButton wifiRadio;
    RadioButton bleRadio;
	public RadioGroup technologyGroup;
    LinearLayout controlLayout;
    ImageView imageView;
    ImageButton imageButton;

	@Override
	public void onCreate(Bundle bundle) {
        // Becomes the preference default below. It ends true only on devices older than
        // JELLY_BEAN_MR2, where BLE positioning is not offered.
        boolean defaultToWifi = false;

        super.onCreate(bundle);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // TextLabel.draw multiplies its offsets from the rotation center by this value, so it must
        // be set before any label is drawn.
        ScreenDensity.density = displayMetrics.density;
        setContentView(R.layout.activity_main);
        // geoUtils is taken from the engine right after construction, and the smart-heading branch
        // below writes into it, so the engine must exist first.
        locationEngine = new LocationEngine(this);
        geoUtils = locationEngine.geoUtils;

        // Log text view for detected beacon summaries.
        beaconLogView = (TextView) findViewById(R.id.beaconLog);
        wifiRadio = (RadioButton) findViewById(R.id.WiFi_radioButton);
        bleRadio = (RadioButton) findViewById(R.id.BTLE_radioButton);
        technologyGroup = (RadioGroup) findViewById(R.id.technologyRadioGroup);

        // Show/hide optional UI labels based on feature flags.
        if (showFloorHint) {
            findViewById(R.id.textViewFloorDetermine).setVisibility(View.VISIBLE);
		}
		if (showSmartHeading){
			geoUtils.smartHeadingView = (TextView) findViewById(R.id.textViewSmartHeading);
			geoUtils.smartHeadingView.setVisibility(View.VISIBLE);
		}
		if (!showTechnology){
			technologyGroup.setVisibility(View.GONE);
		}
        if (!showBeaconLog) {
            // INVISIBLE keeps the log's space in the layout, unlike the GONE used for the
            // technology group.
            beaconLogView.setVisibility(View.INVISIBLE);
        }


        // Older devices do not support BLE positioning APIs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// The BLE choice cannot be clicked and the whole selector is hidden, so Wi-Fi is
				// the only positioning path on these devices.
				bleRadio.setClickable(false);
				technologyGroup.setVisibility(View.GONE);
				defaultToWifi = true;
			}

        // On JELLY_BEAN_MR2 and later this keeps defaultToWifi false, so a first launch with no
        // saved choice selects BLE. On an older device a first launch selects Wi-Fi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			defaultToWifi = false;
		}

		// Restore the last positioning technology selection.
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // A stored value of true means Wi-Fi. technologyIndex 0 pairs with positioning mode 2, and
        // index 1 with mode 32, so any change here must keep the radio check, the index and the
        // engine mode in step. Both branches run before the listener is attached, so these check()
        // calls do not trigger it.
        if (sharedPreferences.getBoolean("technologyRadioGroup", defaultToWifi)) {
			technologyGroup.check(wifiRadio.getId());
			technologyIndex = 0;
            locationEngine.setPositioningMode(2);
            Log.i("BaseActivity", "WIFI_GFP_IMU");
        } else {
			technologyGroup.check(bleRadio.getId());
			technologyIndex = 1;
            locationEngine.setPositioningMode(32);
            Log.i("BaseActivity", "BLE_GFP_IMU");
		}
        // The listener receives the same preferences object the choice was read from.
        technologyGroup.setOnCheckedChangeListener(new TechnologyRadioListener(this, sharedPreferences));

		// Log device information.
		Log.i("Model", android.os.Build.MODEL);
		Log.i("Manufacturer", android.os.Build.MANUFACTURER);
		Log.i("Product", android.os.Build.PRODUCT);
	}

	/** Map tap and long press, in view pixels; the map view calls them. */
	public void onMapClick(int x, int y) {
	}

	public void onMapLongClick(int x, int y) {
	}

	/**
	 * Scans a QR code with the barcode scanner app; the result comes back to onActivityResult
	 * under requestCode. Without the app, offers to install it.
	 */
	void startQrScan(int requestCode) {
		// This is the action of the ZXing Barcode Scanner app. Checking for a handler first keeps
		// startActivityForResult from throwing ActivityNotFoundException when no app handles the
		// action.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0) {
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, requestCode);
		} else {
			new AlertDialog.Builder(this).setTitle(getString(R.string.uninstall_barcode_scanner_en))
					.setMessage(getString(R.string.uninstall_barcode_scanner_msg_en))
					.setPositiveButton(getString(R.string.go_install_barcode_scanner_en), new InstallScannerClickListener(this))
					.show();
		}
	}

	public void onPositionChanged(int z, int which) {

	}

	/**
	 * The base version always returns 0.
	 */
	public int getAppMode() {
		return 0;
	}

    TextView beaconLogView;
    Menu optionsMenu;
	int selectedCount;
	ImageButton imageButtonAlt;

    boolean isLoading;

    // Views and state both construction screens use.
    ImageView apButton;
    ImageButton refreshButton;
    Button constructButton;
    boolean bandChanged;
    File filesDir;
    int measurementPoints;
    int testCount;
    /** TrackRecorder measurements of locate mode. */
    List measurements = new ArrayList();
    boolean receiverRegistered;
    /** Fingerprint paths selected on the map. */
    List selectedPaths = new ArrayList();
    Toast selectionToast;
    boolean tutorialShown;
    // The map-north dialog: its text, illustration and "hide illustration" box.
    Dialog setMapNorthDialog;
    TextView setMapNorthTextView;
    ImageView illustrationImageView;
    CheckBox showIllustrationCheckBox;


    boolean hasFix;

    boolean useBle = true;

	boolean trackingEnabled;
    boolean mapLoaded;
	OverlayLayer weakZoneOverlay = new OverlayLayer();
    OverlayLayer routeGroup = new OverlayLayer();
    int technologyIndex;
    boolean touchActive;
    RadioButton buildRadio;
    RadioButton goRadio;

    /**
     * BluetoothManager exists only from JELLY_BEAN_MR2 onward. The annotation only silences lint,
     * so callers must check the API level before calling this method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    boolean isBluetoothReady() {
        BluetoothManager bluetoothManager;
        boolean isReady;

        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

        // AlertDialog.show() returns at once without waiting for the user, so the check that
        // follows reads the adapter immediately. The result is the adapter's state at this moment,
        // not the user's later choice.
        if(bluetoothManager.getAdapter().isEnabled() == false){
            new AlertDialog.Builder(this)
                    .setTitle("Warning!!")
                    .setMessage("Please turn on Bluetooth.")
                    .setPositiveButton("Go BT Setting", new BluetoothSettingsClickListener(this))
                    .setNegativeButton("Cancel", new NoOpDialogListener(this))
                    .show();
			if (bluetoothManager.getAdapter().isEnabled() == true){
				isReady = bluetoothManager.getAdapter().isEnabled();
			}else{
				isReady = false;
			}
		} else {
            isReady = bluetoothManager.getAdapter().isEnabled();
        }
        return isReady;
	}


	boolean isWifiReady() {
        boolean isWifiEnable;
		// wifiManager is read directly and is not assigned in this class's onCreate, so it must be
		// set before calling. The dialog behaves as in isBluetoothReady, so the return value is
		// Wi-Fi's state at the moment of the call.
		if (!wifiManager.isWifiEnabled()) {
			new AlertDialog.Builder(this).setTitle("Warning!!").setMessage("Please turn on WiFi.")
					.setPositiveButton("Go WiFi Setting", new WifiSettingsClickListener(this))
					.setNegativeButton("Cancel", new DialogCloseListener(this)).show();
			if (wifiManager.isWifiEnabled() == true) {
				isWifiEnable = wifiManager.isWifiEnabled();
			} else {
				isWifiEnable = false;
			}
		} else {
			isWifiEnable = wifiManager.isWifiEnabled();
		}
		return isWifiEnable;
	}

	Toast pendingToast = null;

	@Override
	protected void onPause() {
        super.onPause();
		// Releases the player's resources each time the activity pauses. The field keeps the
		// released object, which cannot be played again without a new MediaPlayer.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

	}

	MediaPlayer mediaPlayer;

	ValueCallback technologyListener = null;


	public void onSizeChanged(int w, int h) {

	}

	/**
	 * Replaces any listener set before; passing null clears it.
	 */
	void setTechnologyListener(ValueCallback listener) {
		this.technologyListener = listener;
	}

}
