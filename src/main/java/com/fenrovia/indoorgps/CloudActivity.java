/*
 * An Android activity for building and checking indoor positioning data that is stored in a cloud
 * service. In build mode the user walks a path from a start point to an end point. The timestamped
 * Wi-Fi scan groups or BLE readings from that walk are spread into evenly spaced fingerprint
 * points on the current floor. Beacons can also be placed, replaced and inspected on the map. In
 * locate mode the locating engine runs and the map follows the detected floor. Saving writes
 * per-floor XML files and building-wide index files under buildingDir, zips each floor into
 * rss.zip or btle.zip, and uploads each zip to the cloud floor with the same layer number. The
 * state everything shares is geoUtils (building, current floor, paths), the rssDirty/btDirty flags
 * with the "unsave" preference, and the mode/technologyIndex pair that chooses which paths and
 * scanners apply.
 */
package com.fenrovia.indoorgps;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lamerman.FileDialog;
import com.fenrovia.apfilter.APFilterActivity;
import com.fenrovia.apfilter.BeaconFilter;
import com.fenrovia.apfilter.FilterConfig;
import com.fenrovia.apfilter.OuiVendorTable;
import com.fenrovia.cookie.CloudMapClient;
import com.fenrovia.cookie.Credentials;
import com.fenrovia.cookie.ResultCallback;
import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.BeaconReading;
import com.fenrovia.engine.DecodedBeaconId;
import com.fenrovia.engine.BleBeaconComparator;
import com.fenrovia.engine.Region;
import com.fenrovia.engine.Floor;
import com.fenrovia.engine.FloorDetector;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.IBeaconId;
import com.fenrovia.engine.IndoorMap;
import com.fenrovia.engine.MapTarget;
import com.fenrovia.engine.RankingContext;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.engine.ScoredCluster;
import com.fenrovia.engine.ServerReporter;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.ThreadUtils;
import com.fenrovia.engine.WifiBeaconComparator;
import com.fenrovia.engine.label.CircleItem;
import com.fenrovia.engine.label.IconMarker;
import com.fenrovia.engine.label.OverlayLayer;
import com.fenrovia.engine.label.PointChain;
import com.fenrovia.engine.label.PolylineItem;
import com.fenrovia.engine.label.ScreenDensity;
import com.fenrovia.measure.MeasureOverlay;
import com.fenrovia.sailscloud.BuildingListDialog;
import com.fenrovia.sailscloud.SignInActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudActivity extends BaseActivity {
	public Toast toast2 = null;
	/**
	 * Read from the "DEMO" intent extra in onCreate. When set, the building name and the cloud
	 * menu items are hidden, and onPostCreate loads the local package without signing in.
	 */
	private boolean demoMode = false;
	/**
	 * Read by saveMapFiles: while set, the floor image name is still written into index.xml even
	 * when the map has no image. Every save resets it.
	 */
	private boolean mapImageChanged = false;
	/**
	 * True while loadBuildingPackage is running. When that method ends, the flag decides whether
	 * buildingDir points at the package directory or is cleared to null.
	 */
	private boolean loadingBuilding = false;
	TextView selectorQrCodeView, viewerQrCodeView, selectorStoreQrCodeView, viewerStoreQrCodeView;
	TextView buildingNameView;
	private Button setNorthButton;
	ImageView magCalibrationButton;
	Dialog magCalibrationDialog;
	private AnimatedGifImageView calibrationAnimView;
	/**
	 * Time in ms of the last back press that only showed the warning toast; onBackPressed compares
	 * the next press against it.
	 */
	long lastBackPressTime;
	VideoView tutorialVideoView;
	BlinkHandler recordingBlinker;
	Spinner floorSpinner;
	ArrayAdapter floorAdapter;
	ImageView heartImageView;
	ServerReporter serverReporter;
	boolean pendingSync = false;
	private boolean uploadPending = false;
	/**
	 * These two flags track which of the start panel and the side control buttons is showing.
	 * setStartPanelVisible and setSideButtonVisible only animate on a real change, and they hand
	 * over between the two panels.
	 */
	boolean startPanelShown = false;
	boolean sideButtonShown = false;
	LinearLayout startHereView = null;
	SoundPlayer soundPlayer;
	public boolean soundEnabled = true;
	File pendingMapFile;
	/**
	 * The rotation that onNorthButtonClick restores after the map has been turned to north-up.
	 */
	float savedNorthAngle = 0.0F;
	/**
	 * The floor most recently labelled by showFloorLabel. The label animation only runs again when
	 * a different floor arrives.
	 */
	private Floor currentFloor = null;
	boolean isLocating = false;
	/**
	 * Starts and stops path recording. Its idle field is how the rest of the activity tells
	 * whether a recording is running.
	 */
	RecordButtonListener constructClickListener = new RecordButtonListener(this);
	int pendingCount;
	/**
	 * Both writers are created in onCreate from geoUtils, and every save method uses them, so no
	 * save can run before onCreate.
	 */
	private XmlExporter2 apFileWriter;
	private XmlExporter indexFileWriter;
	int savedFrequencyBand;
	String savedUsername;
	String savedPassword;
	CloudWifiScanReceiver wifiScanReceiver;
	TrackRecorder pendingMeasurement = null;
	Handler uiHandler = new Handler();
	/**
	 * Rebuilt in enterLocateMode from the building's access points each time Wi-Fi locating
	 * starts.
	 */
	private FilterConfig wifiApFilter = new FilterConfig();
	FilterConfig wifiApFilterBackup = new FilterConfig();
	private final ArrayList pendingBeacons = new ArrayList();
	/**
	 * The beacon being placed. placeBeacon fills it at the map centre, onBeaconPlaceButton commits
	 * it at the final centre, and onBeaconCancelButton drops it.
	 */
	MapTarget pendingBeacon = null;
	private BeaconFilter beaconFilter = new BeaconFilter();
	BeaconFilter beaconFilterBackup = new BeaconFilter();
	/**
	 * Records BLE scans for build paths. Its scanGroups, headings and uprightFlags lists are
	 * indexed in parallel with beaconScanTimes, and recordBeaconSamples relies on that.
	 */
	ScanRecorder recorder;
	Runnable refreshTask = new ScanStopRunnable(this);
	Credentials session = null;
	CloudMapClient accountManager = new CloudMapClient(this);
	final ResultCallback loginCallback = new ProgressStartCallback(this);
	BuildingListDialog cloudListDialog = null;
	AlertDialog.Builder errorDialogBuilder = null;
	ProgressDialog progressDialog = null;
	ResultCallback uploadCallback = new BeaconListUploadCallback(this);
	/**
	 * saveRssFiles and saveBtleFiles reset both counters, then count one per zip upload they
	 * start, so the upload callback can tell when all floors are done.
	 */
	int uploadProgress = 1;
	int uploadTotal = 0;
	/**
	 * Set only when loadBuildingPackage succeeds, and null otherwise. All save methods write into
	 * this directory.
	 */
	File buildingDir = null;
	File packageDir = null;
	/**
	 * Shared by refreshPathOverlay. It reconfigures these paints on every call and changes the
	 * line and point colour by technology.
	 */
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint selectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pointOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	List cachedRoutes = null;
	OverlayLayer markerLayer = new OverlayLayer();
	private OverlayLayer locatorLayer = new OverlayLayer();
	private int pendingMode = 1;
	MeasureOverlay mapView;
	/** 0 build, 1 locate. */
	int mode = 0;
	/**
	 * Static, so it applies to every instance. onCreate creates a ServerReporter only when it is
	 * set.
	 */
	static boolean serverReporterEnabled = false;
	ImageButton photoButton;
	OverlayLayer lineLayer = new OverlayLayer();
	OverlayLayer pointLayer = new OverlayLayer();
	/** Scan times of the path being recorded, one per Wi-Fi scan group or BLE scan. */
	List<Long> wifiScanTimes = new ArrayList<Long>();
	/**
	 * Entry i is the time of recorder.scanGroups entry i, and recordBeaconSamples matches path
	 * steps to scans through it.
	 */
	List<Long> beaconScanTimes = new ArrayList<Long>();
	boolean showOverlays = true;
	boolean editMode = false;
	boolean csvEnabled = false;
	/**
	 * rssDirty makes saveMapFiles rebuild the current floor's Wi-Fi and BLE lists and
	 * fingerprints. btDirty makes saveBtaplists rebuild every floor's BLE lists. Each save clears
	 * its own flag.
	 */
	boolean rssDirty = false;
	boolean btDirty = false;
	boolean photoChanged = false;
	/**
	 * Set just before the floor spinner is changed from code, so the spinner's selection listener
	 * can tell that change from a user choice.
	 */
	boolean suppressFloorEvent = false;
	boolean lockEnabled = false;
	boolean overlayRefreshNeeded = false;
	boolean newBuilding = false;
	boolean buildingLoaded = false;
	/**
	 * False when external storage was not mounted at creation time.
	 */
	boolean sdCardAvailable = true;
	/**
	 * The Wi-Fi band found before switchWifiBand forced 2 GHz. onPause puts it back when
	 * bandChanged is set.
	 */
	int restoreBand;
	int animDuration;
	/** Preferences: the pause between scan locations in ms, and the scans per location. */
	int waitingTime;
	int sampleCount;
	/** Positions taken for the measurement point being recorded. */
	int pointCount;
	/** Set once the first fix of Wi-Fi or BLE tracking has set the map to follow the located floor. */
	boolean wifiModeInitialized = false;
	boolean modeInitialized = false;

	private int unusedCounter = 0;

	@Override
	public void onMapClick(int x, int y) {
		// 20 dp turned into pixels and rounded. On a density-2.0 screen this is 40 px, so a point
		// counts only when its squared pixel distance is under 1600.
		int clickThreshold = (int) (getResources().getDisplayMetrics().density * 20.0F + 0.5F);
		int mindistance = Integer.MAX_VALUE;
		List selectedPath = null;
		RankingContext selectedPoint = null;
		if (geoUtils.floor.paths != null) {
			for (List path : geoUtils.floor.paths) {
				// Only paths of the active technology can be hit: index 0 keeps Wi-Fi paths
				// (technology 0) and index 1 keeps BLE paths (technology 1). With any other index,
				// nothing is skipped.
				if (technologyIndex == 0 ? ((RankingContext) path.get(0)).technology != 0
						: technologyIndex == 1 && ((RankingContext) path.get(0)).technology != 1)
					continue;

				// Every point is projected to screen pixels and the nearest one inside the
				// threshold wins. A strict comparison keeps the first of two equally near points.
				for (RankingContext point : (List<RankingContext>) path) {
					Point pixelPoint = new Point();
					this.mapView.getProjection().toPixels(new GeoPoint(point.latitude, point.longitude),
							pixelPoint);
					int distance = (pixelPoint.x - x) * (pixelPoint.x - x)
							+ (pixelPoint.y - y) * (pixelPoint.y - y);
					if (distance < clickThreshold * clickThreshold && mindistance > distance) {
						mindistance = distance;
						selectedPath = path;
						selectedPoint = point;
					}
				}
			}

			if (selectedPath != null) {
				// In build mode a tap toggles the whole path in or out of the selection. The trash
				// button is shown only while something is selected.
				if (this.mode == 0) {
					if (selectedPaths.contains(selectedPath)) {
						selectedPaths.remove(selectedPath);
					} else {
						selectedPaths.add(selectedPath);
					}

					if (selectedPaths.size() == 0) {
						findViewById(R.id.imageButtonTrashCan).setVisibility(
								View.INVISIBLE);
					} else {
						findViewById(R.id.imageButtonTrashCan).setVisibility(
								View.VISIBLE);
					}

					refreshPathOverlay();
					// A single toast is created once and reused, so fast taps update its count
					// instead of stacking new toasts.
					if (selectionToast == null) {
						selectionToast = Toast.makeText(getApplication(),
								Integer.toString(selectedPaths.size())
										+ " objects selected", Toast.LENGTH_SHORT);
					} else {
						selectionToast
								.setText(Integer.toString(selectedPaths.size())
										+ " objects selected");
					}
					selectionToast.show();
				} else if (this.mode == 1) {
					// In locate mode a tap only moves the location marker to the tapped
					// fingerprint point, for testing.
					this.locationMarker.setPosition(new GeoPoint(selectedPoint.latitude,
							selectedPoint.longitude));
				}
			}
		}
	}

	@Override
	public void onMapLongClick(int x, int y) {
		int bestDistance = Integer.MAX_VALUE;
		MapTarget selectedBeacon = null;
		// A beacon of type 3 is in both the Wi-Fi and BLE lists, so the two lists are merged
		// without duplicates before the search.
		List list = new ArrayList(geoUtils.building.wifiBeacons);
		for (MapTarget obj : (List<MapTarget>) geoUtils.building.bleBeacons) {
			if (!list.contains(obj))
				list.add(obj);
		}

		for (MapTarget beacon : (List<MapTarget>) list) {
			if (beacon.floor == geoUtils.floor) {
				Point screenPoint = new Point();
				mapView.getProjection().toPixels(new GeoPoint(beacon.latitude,
						beacon.longitude), screenPoint);
				int distance = (screenPoint.x - x) * (screenPoint.x - x)
						+ (screenPoint.y - y) * (screenPoint.y - y);
				// 2500 is 50 px squared. Unlike onMapClick, this radius is fixed in pixels and not
				// scaled by screen density.
				if (distance < 2500 && bestDistance > distance) {
					bestDistance = distance;
					selectedBeacon = beacon;
				}
			}
		}

		// A beacon is found only if it is on the floor being shown. Its details dialog gets an
		// action listener bound to this beacon.
		if (selectedBeacon != null) {
			BeaconViewDialog dialog = new BeaconViewDialog(this);
			dialog.beaconInfo = selectedBeacon;
			dialog.show();
			dialog.setListener(new CloudBeaconActionListener(this,
					selectedBeacon, dialog));
			// These QR views are kept so that onActivityResult can write scan results for request
			// codes 4 and 6 into the open dialog.
			viewerQrCodeView = dialog.qrCodeView;
			viewerQrCodeView.setOnClickListener(new FirstCodeScanClickListener(this));

			viewerStoreQrCodeView = dialog.storeQrCodeView;
			viewerStoreQrCodeView.setOnClickListener(new SecondCodeScanClickListener(this));
		}
	}

	private void openBuildingPackage() {
	}

	/**
	 * Both progress helpers post to the UI thread, so network callbacks running on other threads
	 * can call them.
	 */
	void showUploadProgress() {
		runOnUiThread(new UploadStartRunnable(this));
	}

	final void hideUploadProgress() {
		runOnUiThread(new UploadDismissRunnable(this));
	}

	final void saveRssFiles() {
		// The data files are written before anything is zipped, because the zips pack the files
		// these calls have just written. Any failure alerts the user, hides the progress dialog
		// and stops the whole upload.
		try {
			saveMapFiles(buildingDir);
			saveIndexFiles(buildingDir);
			saveBeaconList(buildingDir);
		} catch (Exception ex) {
			ex.printStackTrace();
			showAlert("Error", "Error to save files!");
			hideUploadProgress();
			return;
		}

		// Pack the WiFi fingerprint files of every floor into rss.zip
		for (Floor floor : (List<Floor>) geoUtils.building.floors) {
			if (floor.mapFile == null)
				continue;

			// Each floor's files sit in the directory of its map.xml, so floors without a map file
			// are skipped.
			File floorDir = floor.mapFile.getParentFile();
			File[] filesInDir = floorDir.listFiles();
			if (filesInDir == null || filesInDir.length == 0)
				continue;

			// The old zip is removed first so it is never packed into the new one and never
			// uploaded stale.
			File oldZip = new File(floor.mapFile.getParentFile(), "rss.zip");
			oldZip.delete();
			List zipContentList = new ArrayList();
			// Counts Wi-Fi fingerprint files. If it stays zero, the zip holds only a NoWiFi.txt
			// marker and not the index or AP list.
			int hasWifiData = 0;
			for (File file : filesInDir) {
				// File.getName has no separator, so lastIndexOf returns -1 and the whole name is
				// kept. The extension is the text after the last dot: "rss.xml" gives "xml".
				String fileName = file.getName().substring(
						file.getName().lastIndexOf("/") + 1);
				String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
				// Names with "bt" are BLE files and are left out. So "rss.xml" is taken,
				// "btrss.xml" is not, and "aplist.xml" is taken but "btaplist.xml" is not. Any
				// index.xml is always taken.
				if (!fileName.contains("bt") && fileName.contains("rss")
						&& extension.equals("xml")) {
					hasWifiData++;
					zipContentList.add(file);
				} else if ((!fileName.contains("bt") && fileName
						.contains("aplist.xml")) || fileName.contains("index.xml")) {
					zipContentList.add(file);
				}
			}

			if (zipContentList.size() == 0)
				continue;

			// With no Wi-Fi data, an empty NoWiFi.txt is created once and reused on later saves,
			// and it becomes the zip's only entry.
			if (hasWifiData == 0) {
				zipContentList.clear();
				File NoWiFifile = new File(floorDir, "NoWiFi.txt");
				if (!NoWiFifile.exists()) {
					try {
						NoWiFifile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				zipContentList.add(NoWiFifile);
			}

			// zipFiles takes an array, so the raw list is copied over in order.
			File[] zipContentFiles = new File[zipContentList.size()];
			for (int i = 0; i < zipContentList.size(); i++)
				zipContentFiles[i] = (File) zipContentList.get(i);

			try {
				zipFiles(zipContentFiles, new File(floor.mapFile.getParentFile(),
						"rss.zip"));
			} catch (IOException e) {
				e.printStackTrace();
				showAlert("Error", "Error to save files!");
				hideUploadProgress();
				return;
			}
		}

		// The upload pass is separate from the zip pass. An error in any floor's zip stops
		// everything before any upload starts.
		uploadProgress = 0;
		uploadTotal = 0;
		for (Floor floor : (List<Floor>) geoUtils.building.floors) {
			if (floor.mapFile != null) {
				File zipFile = new File(floor.mapFile.getParentFile(),
						"rss.zip");
				// A floor with no rss.zip, for example one whose directory had no matching files,
				// gets a zero-length file so there is still a file to upload.
				if (!zipFile.exists()) {
					try {
						zipFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Local floors match cloud floors by number == layer, and the first match is used.
				// A floor with no cloud counterpart is not uploaded and does not count in
				// uploadProgress.
				com.fenrovia.cookie.Floor foundFloor = null;
				Iterator cloudFloors = accountManager.getFloors()
						.iterator();
				while (cloudFloors.hasNext()) {
					com.fenrovia.cookie.Floor cloudFloor = (com.fenrovia.cookie.Floor) cloudFloors.next();
					if (floor.number != cloudFloor.layer)
						continue;

					foundFloor = cloudFloor;
					break;
				}

				if (foundFloor != null) {
					uploadProgress++;
					accountManager.uploadMapzip(zipFile, foundFloor.id,
							uploadCallback);
				}
			}
		}
	}

	final void saveBtleFiles() {
		// saveBtaplists runs first. It rebuilds each floor's BLE beacon list and fingerprints when
		// btDirty is set, so the files zipped below are current.
		try {
			saveBtaplists(buildingDir);
			saveMapFiles(buildingDir);
			saveIndexFiles(buildingDir);
			saveBeaconList(buildingDir);
		} catch (Exception ex) {
			ex.printStackTrace();
			showAlert("Error", "Error to save files!");
			hideUploadProgress();
			return;
		}

		// Pack the BLE fingerprint files of every floor into btle.zip
		for (Floor floor : (List<Floor>) geoUtils.building.floors) {
			if (floor.mapFile == null)
				continue;

			File[] filesInDir = floor.mapFile.getParentFile().listFiles();
			if (filesInDir == null || filesInDir.length == 0)
				continue;

			// The old btle.zip is deleted before listing, so a floor with no BLE files ends up
			// with a zero-length zip from the upload loop below.
			File oldZip = new File(floor.mapFile.getParentFile(), "btle.zip");
			oldZip.delete();
			List zipContentList = new ArrayList();
			for (File file : filesInDir) {
				String fileName = file.getName().substring(
						file.getName().lastIndexOf("/") + 1);
				String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
				// Only BLE fingerprint XML files (names with "btrss"), the BLE AP list and the
				// floor index go into btle.zip.
				if ((fileName.contains("btrss") && extension.equals("xml"))
						|| fileName.contains("btaplist.xml")
						|| fileName.contains("index.xml"))
					zipContentList.add(file);
			}

			if (zipContentList.size() == 0)
				continue;

			File[] zipContentFiles = new File[zipContentList.size()];
			for (int i = 0; i < zipContentList.size(); i++)
				zipContentFiles[i] = (File) zipContentList.get(i);

			try {
				zipFiles(zipContentFiles, new File(floor.mapFile.getParentFile(),
						"btle.zip"));
			} catch (IOException e) {
				e.printStackTrace();
				showAlert("Error", "Error to save files!");
				hideUploadProgress();
				return;
			}
		}

		// Same matching and counting as the Wi-Fi upload: one upload per local floor whose number
		// equals a cloud floor's layer.
		uploadProgress = 0;
		uploadTotal = 0;
		for (Floor floor : (List<Floor>) geoUtils.building.floors) {
			if (floor.mapFile != null) {
				File zipFile = new File(floor.mapFile.getParentFile(),
						"btle.zip");
				if (!zipFile.exists()) {
					try {
						zipFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				com.fenrovia.cookie.Floor matched = null;
				Iterator cloudFloors = accountManager.getFloors()
						.iterator();
				while (cloudFloors.hasNext()) {
					com.fenrovia.cookie.Floor cloudFloor = (com.fenrovia.cookie.Floor) cloudFloors.next();
					if (floor.number != cloudFloor.layer)
						continue;

					matched = cloudFloor;
					break;
				}

				if (matched != null) {
					uploadProgress++;
					accountManager.uploadBtlezip(zipFile,
							matched.id, uploadCallback);
				}
			}
		}
	}

	final void stopBeaconScan() {
		// Closing the live Wi-Fi/BLE scanner also resets the menu title, so the menu must already
		// exist from onCreateOptionsMenu.
		if (wifiScanner != null) {
			wifiScanner.close();
			wifiScanner = null;
			optionsMenu.findItem(R.id.menu_beaconscan).setTitle(
					R.string.menu_beaconscan);
		}
	}

	/**
	 * The building list dialog is created once and reused. Its item, refresh and show listeners
	 * are attached again on every call, and the building list is loaded again asynchronously each
	 * time.
	 */
	void showCloudList(ResultCallback callback) {
		if (cloudListDialog != null) {
			cloudListDialog.show();
		} else {
			cloudListDialog = new BuildingListDialog(this);
			cloudListDialog.show();
		}

		cloudListDialog.buildingListView
				.setOnItemClickListener(new BuildingItemClickListener(this, callback));
		this.cloudListDialog.refreshLayout.setRefreshing(false);
		cloudListDialog.refreshLayout.setOnRefreshListener(new RefreshLayoutListener(this));
		cloudListDialog.setOnShowListener(new DialogShowListener(this));

		accountManager.loadBuildings(new BuildingSelectCallback(this));
	}

	/**
	 * The beacon starts at the current map centre on the shown floor and takes its links and push
	 * name from the selector dialog. The placement panel stays visible so the user can pan before
	 * pressing place.
	 */
	void placeBeacon(BeaconSelectorDialog dialog) {
		RelativeLayout beaconPanel = (RelativeLayout) findViewById(R.id.relativeLayoutBeacon);
		beaconPanel.setVisibility(View.VISIBLE);
		pendingBeacon = new MapTarget();
		GeoPoint pos = this.mapView.getMapViewPosition().getCenter();
		pendingBeacon.longitude = pos.longitude;
		pendingBeacon.latitude = pos.latitude;
		pendingBeacon.floor = geoUtils.floor;
		pendingBeacon.pushLink = dialog.getQrCode();
		pendingBeacon.storeLink = dialog.getStoreQrCode();
		pendingBeacon.pushName = dialog.getPushName();

		WifiNetwork wifiSelected = dialog.getWifiEntry();
		BtleDevice btleSelected = dialog.getBtleEntry();

		// Wi-Fi sets type 1. BLE then upgrades 1 to 3, or sets 2 when no Wi-Fi entry was chosen.
		// So choosing both gives 3.
		if (wifiSelected != null || btleSelected != null) {
			// type: 1 = WiFi, 2 = BLE, 3 = both
			if (wifiSelected != null) {
				pendingBeacon.type = 1;
				pendingBeacon.wifiId = AccessPoint.macToLong(wifiSelected.scanResult.BSSID);
				pendingBeacon.wifiMac = wifiSelected.scanResult.BSSID;
				pendingBeacon.wifiSsid = wifiSelected.scanResult.SSID;
				pendingBeacon.wifiPower = wifiSelected.level;
			}

			if (btleSelected != null) {
				if (pendingBeacon.type == 1)
					pendingBeacon.type = 3;
				else
					pendingBeacon.type = 2;

				pendingBeacon.btleId = AccessPoint.macToLong(btleSelected.address);
				pendingBeacon.btleMac = btleSelected.address;
				pendingBeacon.btleName = btleSelected.name;
				pendingBeacon.btlePower = btleSelected.currentRssi;
				if (btleSelected.prefixHex != null) {
					// iBeacon data is kept only when the scanned device carries an iBeacon prefix.
					pendingBeacon.iBeacon = new IBeaconId(btleSelected.prefixHex, btleSelected.proximityUuid,
							btleSelected.major, btleSelected.minor, btleSelected.txPower);
				}
			}

			// Both searches need the building's beacon lists to stay sorted by their comparators.
			// onBeaconPlaceButton keeps that order by inserting at -index-1.
			int linkExistingIndex = -1;
			int beaconExistingIndex = -1;
			if (pendingBeacon.type == 1 || pendingBeacon.type == 3) {
				linkExistingIndex = Collections.binarySearch(
						geoUtils.building.wifiBeacons, pendingBeacon,
						new WifiBeaconComparator());
			}
			if (pendingBeacon.type == 2 || pendingBeacon.type == 3) {
				beaconExistingIndex = Collections.binarySearch(
						geoUtils.building.bleBeacons, pendingBeacon, new BleBeaconComparator());
			}

			// the same beacon is already placed in this building
			if (linkExistingIndex >= 0 || beaconExistingIndex >= 0) {
				// A duplicate is not placed. The user is warned, the map pans to the existing
				// beacon (the Wi-Fi match is preferred), and placement is cancelled.
				AlertDialog.Builder warningDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.warning).setMessage(R.string.same_beacon_found)
						.setPositiveButton(R.string.ok, null);
				warningDialog.show();

				MapTarget foundBeacon = null;
				if (linkExistingIndex >= 0) {
					foundBeacon = (MapTarget) geoUtils.building.wifiBeacons
							.get(linkExistingIndex);
				} else {
					foundBeacon = (MapTarget) geoUtils.building.bleBeacons
							.get(beaconExistingIndex);
				}

				if (foundBeacon != null)
					this.mapView.setAnimationMoveMapTo(new GeoPoint(
							foundBeacon.latitude, foundBeacon.longitude));
				onBeaconCancelButton(null);
			}
		} else // wifi and ble are not selected, just cancel
		{
			onBeaconCancelButton(null);
		}
	}

	void replaceBeacon(BeaconSelectorDialog dialog,
			BeaconViewDialog oldBeaconDialog) {
		// Replacing a beacon only swaps its BLE identity. The old beacon keeps its position, floor
		// and links, and only btleId, btleMac and btleName change.
		pendingBeacon = new MapTarget();
		BtleDevice btleSelected = dialog.getBtleEntry();
		if (btleSelected != null) {
			if (btleSelected != null) {
				pendingBeacon.type = 2;
				pendingBeacon.btleId = AccessPoint.macToLong(btleSelected.address);
				pendingBeacon.btleMac = btleSelected.address;
				pendingBeacon.btleName = btleSelected.name;
				pendingBeacon.btlePower = btleSelected.currentRssi;
				if (btleSelected.prefixHex != null) {
					pendingBeacon.iBeacon = new IBeaconId(btleSelected.prefixHex, btleSelected.proximityUuid,
							btleSelected.major, btleSelected.minor, btleSelected.txPower);
				}
			}

			// 1. find the same beacon in current building
			int beaconExistingIndex = Collections.binarySearch(
					geoUtils.building.bleBeacons, pendingBeacon, new BleBeaconComparator());
			// A BLE device that is already placed cannot be reused as the replacement. The map
			// pans to where it is already placed.
			if (beaconExistingIndex >= 0) // you can not replace the beacon by a
											// existing beacon
			{
				AlertDialog.Builder warningDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.warning).setMessage(R.string.same_beacon_found)
						.setPositiveButton(R.string.ok, null);
				warningDialog.show();

				MapTarget foundBeacon = null;
				foundBeacon = (MapTarget) geoUtils.building.bleBeacons
						.get(beaconExistingIndex);
				if (foundBeacon != null)
					this.mapView.setAnimationMoveMapTo(new GeoPoint(
							foundBeacon.latitude, foundBeacon.longitude));
			} else // replace the old beacon by the new beacon
			{
				// The beacon being replaced is found again in the sorted BLE list. Copies are used
				// so the old key still matches the per-floor lists searched below.
				int index_building = Collections.binarySearch(geoUtils.building.bleBeacons,
						oldBeaconDialog.beaconInfo, new BleBeaconComparator());
				MapTarget oldBeacon = ((MapTarget) geoUtils.building.bleBeacons
						.get(index_building)).copy();
				MapTarget newBeacon = oldBeacon.copy();
				newBeacon.btleId = pendingBeacon.btleId;
				newBeacon.btleMac = pendingBeacon.btleMac;
				newBeacon.btleName = pendingBeacon.btleName;

				// a beacon of both Wi-Fi and BLE is the same object in links
				int index_link = geoUtils.building.wifiBeacons.indexOf(oldBeacon);
				if (index_link >= 0)
					geoUtils.building.wifiBeacons.set(index_link, newBeacon);
				// The entry is removed and then re-inserted at its sorted place, because the new
				// btleId changes its position under BleBeaconComparator.
				geoUtils.building.bleBeacons.remove(index_building);
				int insert_index = Collections.binarySearch(
						geoUtils.building.bleBeacons, newBeacon,
						new BleBeaconComparator());
				if (insert_index < 0)
					geoUtils.building.bleBeacons.add(-insert_index - 1, newBeacon);

				oldBeaconDialog.beaconInfo = newBeacon;
				oldBeaconDialog.showBtleInfo();

				// 2. Replace beacon in all floors
				for (Floor scanFloor : (List<Floor>) geoUtils.building.floors) {
					// Floors whose beacons are already in memory are patched in place and
					// re-sorted, because the key has changed. The other floors load their beacons
					// asynchronously, and BeaconUpdateHandler gets the old beacon to apply the
					// same change.
					if (scanFloor.isBeaconsLoaded()) // beacon already loaded to floor object
					{
						int index_floor = Collections.binarySearch(
								scanFloor.beacons, oldBeacon,
								new BleBeaconComparator());
						if (index_floor >= 0) {
							((MapTarget) scanFloor.beacons.get(index_floor)).btleId = pendingBeacon.btleId;
							((MapTarget) scanFloor.beacons.get(index_floor)).btleMac = pendingBeacon.btleMac;
							((MapTarget) scanFloor.beacons.get(index_floor)).btleName = pendingBeacon.btleName;
							Collections.sort(scanFloor.beacons,
									new BleBeaconComparator());
						}
					} else {
						try {
							scanFloor.loadBeacons(
									new BeaconUpdateHandler(this, scanFloor,
											oldBeacon));
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("LoadGeofingerprintErr", ex.toString());
						}
					}
				}

				// The change is marked unsaved and btDirty is set, so the next BLE save rebuilds
				// every floor's btaplist and fingerprints. The user is reminded to upload.
				SharedPreferences preferences = getSharedPreferences(
						"cloud_building", MODE_PRIVATE);
				preferences.edit().putBoolean("unsave", true).commit();
				this.btDirty = true;
				AlertDialog.Builder warningDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.beacon_replace_success)
						.setMessage(R.string.beacon_replace_upload_remind)
						.setPositiveButton(R.string.ok, null);
				warningDialog.show();
				oldBeaconDialog.dismiss();
			}
		}
	}

	void showError(String errMsg) {
		// A more generic
		if (errorDialogBuilder == null) {
			errorDialogBuilder = new AlertDialog.Builder(this);
			errorDialogBuilder.setTitle(R.string.error)
					.setPositiveButton(R.string.dg_yes, null)
					.setMessage(R.string.dg_internet_no_network);
		}

		// A specific one
		if (errMsg
				.equals("Incorrect username or password!!")) {
			errorDialogBuilder.setMessage(errMsg);
			errorDialogBuilder.setPositiveButton(R.string.dg_yes,
					new ConfirmClickListener(this));
		}

		runOnUiThread(new ShowDialogRunnable(this));
	}

	void showAlert(String title, String message) {
		// Posted to the UI thread so save and upload code on worker threads can raise alerts.
		runOnUiThread(new AlertDisplayTask(this, title, message));
	}

	void showScanResultDots(List apList) {
		View noteView = findViewById(R.id.linearLayoutWiFiNote);
		if (noteView.getVisibility() == View.INVISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.wifishow);
			noteView.startAnimation(anim);
			noteView.setVisibility(View.VISIBLE);
		}

		// Element 0 is shown as the maximum, so the sort must return the strongest AP first.
		List scannedAps = FilterConfig.sortBySignal(apList);

		TextView maxPow = (TextView) findViewById(R.id.textViewMaxAPPow);
		TextView dbmText = (TextView) findViewById(R.id.textViewdBm);
		TextView highPowerText = (TextView) findViewById(R.id.textViewHighAP);
		TextView lowPowerText = (TextView) findViewById(R.id.textViewLowAP);
		if (scannedAps.size() != 0) {
			int maxValue = ((ScanResult) scannedAps.get(0)).level;
			maxPow.setText(Integer.toString(maxValue));

			// Colour bands: above -70 dBm is green, above -80 is black, anything weaker is red. So
			// -75 shows black and -85 shows red.
			if (maxValue > -70) {
				maxPow.setTextColor(Color.rgb(14, 160, 21));
				dbmText.setTextColor(Color.rgb(14, 160, 21));
			} else if (maxValue > -80) {
				maxPow.setTextColor(Color.BLACK);
				dbmText.setTextColor(Color.BLACK);
			} else {
				maxPow.setTextColor(Color.RED);
				dbmText.setTextColor(Color.RED);
			}

			int countHighPower = 0;
			int countLowPower = 0;
			Iterator it = scannedAps.iterator();
			while (it.hasNext()) {
				ScanResult result = (ScanResult) it.next();
				if (result.level > -70) {
					countHighPower++;
				} else {
					countLowPower++;
				}
			}

			// The second counter is filled with the total number of APs in the scan, not with
			// countLowPower.
			highPowerText.setText(Integer.toString(countHighPower));
			lowPowerText.setText(Integer.toString(scannedAps.size()));
		} else {
			maxPow.setText("XX");
			maxPow.setTextColor(Color.BLACK);
			dbmText.setTextColor(Color.BLACK);
			highPowerText.setText("0");
			lowPowerText.setText("0");
		}
	}

	void showBeaconMeasurements(List beaconList) {
		View noteView = findViewById(R.id.linearLayoutWiFiNote);
		if (noteView.getVisibility() == View.INVISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.wifishow);
			noteView.startAnimation(anim);
			noteView.setVisibility(View.VISIBLE);
		}

		List scannedAps = BeaconFilter.sortBySignal(beaconList);

		TextView maxPow = (TextView) findViewById(R.id.textViewMaxAPPow);
		TextView dbmText = (TextView) findViewById(R.id.textViewdBm);
		TextView highPowerText = (TextView) findViewById(R.id.textViewHighAP);
		TextView lowPowerText = (TextView) findViewById(R.id.textViewLowAP);
		if (scannedAps.size() != 0) {
			// The RSSI is truncated toward zero for display: -69.5 shows as -69 and turns green.
			// The strong count below compares the unrounded value.
			int maxValue = (int) ((BeaconReading) scannedAps.get(0)).getRssi();
			maxPow.setText(Integer.toString(maxValue));

			if (maxValue > -70) {
				maxPow.setTextColor(Color.rgb(14, 160, 21));
				dbmText.setTextColor(Color.rgb(14, 160, 21));
			} else if (maxValue > -80) {
				maxPow.setTextColor(Color.BLACK);
				dbmText.setTextColor(Color.BLACK);
			} else {
				maxPow.setTextColor(Color.RED);
				dbmText.setTextColor(Color.RED);
			}

			int countHighPower = 0;
			int countLowPower = 0;
			Iterator it = scannedAps.iterator();
			while (it.hasNext()) {
				BeaconReading result = (BeaconReading) it.next();
				if (result.getRssi() > -70.0) {
					countHighPower++;
				} else {
					countLowPower++;
				}
			}

			highPowerText.setText(Integer.toString(countHighPower));
			lowPowerText.setText(Integer.toString(scannedAps.size()));
		} else {
			maxPow.setText("XX");
			maxPow.setTextColor(Color.BLACK);
			dbmText.setTextColor(Color.BLACK);
			highPowerText.setText("0");
			lowPowerText.setText("0");
		}

	}

	void setFloorSwitchVisible(boolean visible) {
		LinearLayout switchFloorView = (LinearLayout) findViewById(R.id.linearLayoutSwitchFloor);
		// The floor switch only animates when its visibility really changes, so repeated calls do
		// nothing.
		if (!visible && switchFloorView.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.buttonhide);
			switchFloorView.startAnimation(anim);
			switchFloorView.setVisibility(View.INVISIBLE);
		} else if (visible && switchFloorView.getVisibility() == View.INVISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.buttonshow);
			switchFloorView.startAnimation(anim);
			switchFloorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each file becomes one flat entry named after the file, copied through a 1 KB buffer. Both
	 * streams are closed in finally blocks even when a copy fails, and the IOException is passed
	 * to the caller.
	 */
	public static void zipFiles(File[] files, File zipfile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipfile)));
		try {
			byte[] buffer = new byte[1024];
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, 1024);
				try {
					String entryfilename = files[i].getName().substring(
							files[i].getName().lastIndexOf("/") + 1);
					out.putNextEntry(new ZipEntry(entryfilename));
					int count;
					while ((count = origin.read(buffer, 0, 1024)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					origin.close();
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Returns true only when the file was written. With onlyWhenMissing false, as prepareResources
	 * passes, an existing file is always overwritten.
	 */
	private boolean copyRawToFile(int id, String path, boolean onlyWhenMissing) {
		File targetFile = new File(path);
		if (!onlyWhenMissing || !targetFile.exists()) {
			InputStream in = this.getResources().openRawResource(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			try {
				FileOutputStream fstream = new FileOutputStream(targetFile);

				int len = 0;
				// The whole resource is buffered in memory before the target is written.
				while ((len = in.read(b, 0, 1024)) >= 0)
					out.write(b, 0, len);

				in.close();
				out.writeTo(fstream);
				fstream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			}

			return true;
		} else
			return false;
	}

	void setStartPanelVisible(boolean visible) {
		// While a route is in view or a recording is running, a request to show the start panel
		// shows the side controls instead.
		if ((visible && mapView.isRouteInView()) || (visible && !constructClickListener.idle))
			setSideButtonVisible(true);
		else {
			if (!visible)
				setSideButtonVisible(false);

			if (startPanelShown != visible) {
				if (visible) {
					// When the side controls are up they are hidden first, and the start panel is
					// left to the listener on the hide animation, so the two panels never animate
					// at once.
					if (sideButtonShown) {
						Animation anim = AnimationUtils.loadAnimation(this,
								R.anim.buttonhide);
						controlLayout.startAnimation(anim);
						controlLayout.setVisibility(View.INVISIBLE);
						sideButtonShown = false;
						anim.setAnimationListener(new StartPanelShowAnimationListener(this));
					} else {
						Animation anim = AnimationUtils.loadAnimation(this,
								R.anim.buttonshow);
						startHereView.startAnimation(anim);
						startHereView.setVisibility(View.VISIBLE);
						startPanelShown = true;
					}
				} else {
					Animation anim = AnimationUtils.loadAnimation(this,
							R.anim.buttonhide);
					startHereView.startAnimation(anim);
					startHereView.setVisibility(View.INVISIBLE);
					startPanelShown = false;
				}
			}
		}
	}

	private void setSideButtonVisible(boolean visible) {
		// This mirrors setStartPanelVisible. Showing the side controls while the start panel is up
		// hides the panel first and leaves the rest to ButtonShowAnimationListener.
		if (sideButtonShown != visible) {
			if (visible && startPanelShown) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.buttonhide);
				startHereView.startAnimation(anim);
				startHereView.setVisibility(View.INVISIBLE);
				startPanelShown = false;
				anim.setAnimationListener(new ButtonShowAnimationListener(this));
			} else if (visible) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.buttonshow);
				controlLayout.startAnimation(anim);
				controlLayout.setVisibility(View.VISIBLE);
				sideButtonShown = true;
			} else {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.buttonhide);
				controlLayout.startAnimation(anim);
				controlLayout.setVisibility(View.INVISIBLE);
				sideButtonShown = false;
			}
		}
	}

	private void onDisplayChanged(boolean enabled) {
	}

	@Override
	public void onBackPressed() {
		// A second back press within 2000 ms saves the floor state, closes dialogs and leaves. For
		// example, presses 1.5 s apart exit, while presses 3 s apart only show the toast again.
		if (System.currentTimeMillis() - lastBackPressTime < 2000L) {
			saveCurrentState();
			dismissDialogs();
			this.finish();
			super.onBackPressed();
		} else {
			showToast("press 'back' button again to back welcome menu.",
					Toast.LENGTH_SHORT);
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete does not remove a directory
	 * that is not empty.
	 */
	private void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	final void clearOverlays() {
		// Clears every build and analysis layer. The track overlay, locator layer and marker layer
		// are left as they are.
		lineLayer.getItems().clear();
		pathOverlay.getItems().clear();
		beaconOverlay.getItems().clear();
		pointLayer.getItems().clear();
		pointMarkers.getItems().clear();
		circleMarkers.getItems().clear();
		this.weakZoneOverlay.getItems().clear();
		this.robustOverlay.getItems().clear();
	}

	final void showBeaconPanel() {
		if (pendingBeacon != null) {
			RelativeLayout beaconPanel = (RelativeLayout) findViewById(R.id.relativeLayoutBeacon);
			beaconPanel.setVisibility(View.VISIBLE);
		}
	}

	final void loadBuildingPackage() {
		loadingBuilding = true;
		try {
			// A missing package directory means nothing is stored locally, so the cloud building
			// list is shown instead and buildingDir ends up null.
			if (!packageDir.isDirectory()) {
				// other dialogs close first, so the building list stays up
				dismissDialogs();
				showCloudList(loginCallback);
				loadingBuilding = false;
			} else {
				// load data
				geoUtils.building = new IndoorMap("0", "Initialize");
				geoUtils.building.editMode = false;
				geoUtils.loadBuilding(packageDir);
				geoUtils.loadFingerprints(packageDir);
				newBuilding = false;
				buildingLoaded = true;
				geoUtils.building.currentFloor = (Floor) geoUtils.building.floors
						.get(0);
				geoUtils.refreshData();
				// Spinner setup is posted to the UI thread, because this method can run from a
				// posted runnable.
				runOnUiThread(new SpinnerSetupRunnable(this));
			}
		} catch (Exception ex) {
			// A package that fails to load is deleted from disk, so the next attempt falls back to
			// the cloud list.
			loadingBuilding = false;
			showToast("Data is broken or empty, please rebuild.",
					Toast.LENGTH_LONG);
			deleteRecursive(packageDir);
			ex.printStackTrace();
		}

		// Only a successful load points buildingDir and the geo engine at the package.
		if (loadingBuilding) {
			buildingDir = packageDir;
			this.showToast("Load building package files success!",
					Toast.LENGTH_LONG);
			geoUtils.setPackageDir(buildingDir);
		} else
			buildingDir = null;
	}

	private void prepareResources() {
		// The map root is created when missing. Both raw resources are copied again on every call,
		// because onlyWhenMissing is false.
		File mapDir = new File(rootDir);
		if (!mapDir.exists() || !mapDir.isDirectory())
			mapDir.mkdirs();

		copyRawToFile(R.raw.fet1f, fet1fPath, false);
		copyRawToFile(R.raw.render, renderPath, false);

	}

	final void enterBuildMode() {
		beaconLogView.setText("");
		// Recorder status messages go to the beacon log view, which is cleared when entering build
		// mode.
		recorder.statusText = beaconLogView;

		ImageView lockButton = (ImageView) findViewById(R.id.imageLockButton);
		lockButton.setVisibility(View.GONE);

		mapView.setMode(0);

		setFloorSwitchVisible(false);
		setStartPanelVisible(true);
		onDisplayChanged(false);
		mapView.setMarkerOverlayEnabled(true);
		mapView.setLocatorMarkerVisible(false);

		constructButton.setEnabled(true);
		showOverlays = true;
		geoUtils.selectedPoints.clear();
		refreshStarOverlay();
		refreshCircleOverlay();
		refreshLineOverlay();
		refreshPathOverlay();
		refreshBeaconOverlay();

		// The trash button matches the path selection that survives a mode switch.
		if (selectedPaths.size() == 0) {
			findViewById(R.id.imageButtonTrashCan).setVisibility(
					View.INVISIBLE);
		} else {
			findViewById(R.id.imageButtonTrashCan).setVisibility(
					View.VISIBLE);
		}

		// The CSV export and the scanner shutdown only run when coming from locate mode. onResume
		// calls this with mode 0 and skips them.
		if (mode == 1) {
			if (csvEnabled) {
				// Export the location data to a file.
				File csvFile = new File(rootDir + "/loc.csv");
				final String infoName = "BuildNGO Recording Data";
				// Two headers are built. The first, with three leading empty columns, goes into
				// the CSV file. The second is plain lines for the e-mail body. Both give building,
				// floor and a dd/MM/yyyy date.
				String csvHeader1 = "," + "," + "," + infoName + "\r\n"
						+ "," + "," + "," + "Building:" + geoUtils.building.label
						+ "\r\n";
				String csvHeader2 = infoName + "\r\n" + "Building:"
						+ geoUtils.building.label + "\r\n";
				csvHeader1 += "," + "," + "," + "Floor:" + geoUtils.floor.name
						+ "\r\n";
				csvHeader2 += "Floor:" + geoUtils.floor.name + "\r\n";
				String strDate;
				DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				strDate = df.format(c.getTime());
				csvHeader1 += "," + "," + "," + "Date:" + strDate + "\r\n";
				csvHeader2 += "Date:" + strDate + "\r\n";

				// The header overwrites loc.csv. The file and the floor image, when there is one,
				// are then offered to any app that accepts the message/rfc822 type.
				trackLogger.overwriteWithHeader(csvFile, csvHeader1);

				Intent in = new Intent(Intent.ACTION_SEND_MULTIPLE);
				in.setType("message/rfc822");
				in.putExtra(Intent.EXTRA_SUBJECT,
						"Locating Data File Generated by BuildNGO");
				in.putExtra(Intent.EXTRA_TEXT, csvHeader2);
				Uri csvUri = Uri.fromFile(csvFile);

				ArrayList<Uri> files = new ArrayList<Uri>();
				files.add(Uri.fromFile(csvFile));
				if (geoUtils.floor.imageFile != null)
					files.add(Uri.fromFile(geoUtils.floor.imageFile));

				in.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

				try {
					startActivity(Intent.createChooser(in, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}

			// Turn off the scanner
			if (technologyIndex == 0) {
				// Wi-Fi locating stops by unregistering the scan receiver. BLE locating stops the
				// recorder's scanning.
				if (receiverRegistered) {
					unregisterReceiver(wifiScanReceiver);
					receiverRegistered = false;
				}
			} else if (technologyIndex == 1) {
				recorder.stopScanning();
			}

			locationEngine.stopLocatingEngine();
			// The mode switches to build only after the engine stops. A recording still running is
			// stopped so no path is half recorded.
			mode = 0;
			if (!constructClickListener.idle)
				constructClickListener.stopRecording();
			constructButton.setEnabled(true);
			trackOverlay.getItems().clear();
			pointLayer.getItems().clear();
		}
	}

	final void enterLocateMode() {
		// turn off the beacon scanning preview
		if (wifiScanner != null) {
			stopBeaconScan();
		}

		recorder.statusText = beaconLogView;
		ImageView lockButton = (ImageView) findViewById(R.id.imageLockButton);
		lockButton.setVisibility(View.VISIBLE);

		// Old track logs and analysis layers are cleared so locate mode starts from an empty
		// display.
		trackLogger.clear();
		robustOverlay.getItems().clear();
		weakZoneOverlay.getItems().clear();
		lineLayer.getItems().clear();
		mapView.setLocatorMarkerVisible(true);
		setStartPanelVisible(false);
		findViewById(R.id.imageButtonTrashCan).setVisibility(
				View.INVISIBLE);
		onDisplayChanged(true);
		if (wifiScanner != null) {
			stopBeaconScan();
		}

		lockEnabled = false;
		overlayRefreshNeeded = false;
		mapView.setMarkerOverlayEnabled(false);
		saveCurrentState();

		// A valid licence (status 0) keeps recording possible while locating.
		if (LicenseManager.getStatus(this) == 0)
			constructButton.setEnabled(true);

		FloorDetector.floorView = (TextView) findViewById(R.id.textViewFloorDetermine);
		switch (technologyIndex) {
		case 0: // WiFi
			// Locate mode is entered only when the radio is ready. Otherwise the action bar goes
			// back to item 0 and mode stays unchanged.
			if (isWifiReady()) {
				PreferenceManager.getDefaultSharedPreferences(this);
				// Outside edit mode the fingerprint paths and beacons are hidden while locating,
				// and the refresh calls below clear them from the map.
				if (!editMode)
					showOverlays = false;

				mode = 1;
				locationEngine.startLocatingEngine();
				selectedPaths.clear();
				refreshPathOverlay();
				refreshBeaconOverlay();
				mapView.refreshOverlays();
				if (!constructClickListener.idle)
					constructClickListener.stopRecording();

				measurements.clear();
				// The Wi-Fi filter is rebuilt from every access point the building knows, so scans
				// are matched only against mapped APs.
				wifiApFilter = new FilterConfig();
				Iterator it = geoUtils.building.accessPoints.iterator();
				while (it.hasNext()) {
					AccessPoint ap = (AccessPoint) it.next();
					wifiApFilter.addRule(ap.id, ap.ssid, null, 1);
				}

				// onActivityResult may have registered it already on the way back from another screen
				if (!receiverRegistered)
					registerReceiver(wifiScanReceiver, new IntentFilter(
							WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				receiverRegistered = true;

			} else {
				// switch the switcher of actionbar's navigation item to zero.
				getActionBar().setSelectedNavigationItem(0);
			}

			break;
		case 1: // BLE
			if (isBluetoothReady()) {
				PreferenceManager.getDefaultSharedPreferences(this);
				if (!editMode)
					showOverlays = false;

				mode = 1;
				locationEngine.startLocatingEngine();
				selectedPaths.clear();
				refreshPathOverlay();
				refreshBeaconOverlay();
				mapView.refreshOverlays();
				if (!constructClickListener.idle)
					constructClickListener.stopRecording();

				measurements.clear();
				// The BLE filter is rebuilt from the building's beacon list, keyed by btleId.
				beaconFilter = new BeaconFilter();
				Iterator it = geoUtils.building.beacons.iterator();
				while (it.hasNext()) {
					MapTarget beacon = (MapTarget) it.next();
					beaconFilter.addEntry(beacon.btleId, null, 1);
				}

				// The recorder scans only in edit mode. The map then follows both position and
				// heading.
				if (editMode)
					recorder.startScanning();

				mapView
						.setMode(SailsMapView.FOLLOW_POSITION | SailsMapView.FOLLOW_ROTATION);
			} else {
				// switch the switcher of actionbar's navigation item to zero.
				getActionBar().setSelectedNavigationItem(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Sign-in result (request 1): credentials and the session cookie are stored, then the
		// building list opens. Cancelling sign-in closes the activity.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String username = data.getExtras().getString("username", "");
				String password = data.getExtras().getString("password", "");
				String cookie = data.getExtras().getString("cookie", "");
				session = new Credentials(username, password);
				session.setCookie(cookie);
				accountManager.setCredentials(session);
				showCloudList(loginCallback);
			} else {
				finish();
			}

			break;
		case 2:
			// Account settings result (request 2): when the user changed, the saved sign-in is
			// read again. Saved empty credentials clear the session.
			if (data != null && data.getBooleanExtra("userChanged", false)) {
				final SharedPreferences preferences = getSharedPreferences(
						"signin", MODE_PRIVATE);
				String username = preferences.getString("username", "");
				String password = preferences.getString("password", "");
				if (username.length() != 0 && password.length() != 0) {
					session = new Credentials(username, password);
					accountManager.setCredentials(session);
					showCloudList(loginCallback);
				} else {
					session = null;
					accountManager.setCredentials(session);
				}
			}
			break;
		case 3:
			// Requests 3 to 6 are QR scans: 3 and 5 fill the selector dialog's push and store
			// links, and 4 and 6 fill the viewer dialog's.
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");

				selectorQrCodeView.setText(contents);
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");

				viewerQrCodeView.setText(contents);
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");

				selectorStoreQrCodeView.setText(contents);
			}
			break;
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				// Handle successful scan
				viewerStoreQrCodeView.setText(contents);
			}
			break;
		case 7:
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				// Settings result (request 7): a logout extra closes the activity.
				Boolean logout = data.getBooleanExtra("logout", false);
				if (logout) {
					this.finish();
				}
			}
			break;
		case 153796983: {
			if (resultCode == Activity.RESULT_OK) {
				// A new floor image was picked. It replaces the floor's image file, photoChanged
				// makes the next saveMapFiles store it, and the map reloads.
				this.photoChanged = true;
				geoUtils.floor.imageFile = pendingMapFile;
				mapView.mapImage.clearImage();
				mapView.loadFloorMap(geoUtils.floor.name);
			}
			break;
		}
		case R.id.menu_savemeas:
			// The measurements are appended to the picked file, with ".csv" added unless its last
			// dot-separated part is csv.
			if (resultCode == Activity.RESULT_OK) {
				String fileName = data.getStringExtra("RESULT_PATH");
				// For example, "data" becomes "data.csv" and "log.CSV" stays as it is. Each
				// measurement is appended as CSV, so picking an existing file adds rows to it.
				String[] segments = fileName.split("\\.");
				if (!segments[segments.length - 1].equalsIgnoreCase("csv"))
					fileName = fileName + ".csv";
				StringBuilder sb = new StringBuilder();
				for (Object measurement : measurements)
					sb.append(((TrackRecorder) measurement).toCsv());
				try {
					FileOutputStream fos = new FileOutputStream(fileName, true);
					try {
						fos.write(sb.toString().getBytes());
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					showAlert("Error", "Error to save files!");
				}
			}
			break;
		default:
			break;
		}

		// Coming back from any screen during Wi-Fi locating registers the scan receiver and starts
		// a new scan, so results keep arriving.
		if (mode == 1 && technologyIndex == 0
				&& wifiManager != null) {
			registerReceiver(wifiScanReceiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			receiverRegistered = true;
			wifiManager.startScan();
		}
	}

	private void dismissDialogs() {
		if (this.setMapNorthDialog != null)
			this.setMapNorthDialog.dismiss();

		if (cloudListDialog != null)
			cloudListDialog.dismiss();
	}

	final void lockToWifiFloor() {
		if (geoUtils.getWifiFloorGuess() != null) {
			if (geoUtils.getWifiFloorGuess().valid) {
				// When the guessed floor differs from the spinner, the spinner changes with
				// suppressFloorEvent set. The FOLLOW_POSITION bit is then OR-ed in, which keeps
				// any rotation-follow bit.
				if (geoUtils.getWifiFloorGuess().floorIndex != floorSpinner.getSelectedItemPosition()) {
					suppressFloorEvent = true;
					floorSpinner.setSelection(geoUtils.getWifiFloorGuess().floorIndex);
				}
				mapView.setMode(mapView.getMode()
						| SailsMapView.FOLLOW_POSITION);
			}
		}
	}

	final void lockToBeaconFloor() {
		if (geoUtils.getBeaconFloorGuess() != null) {
			if (geoUtils.getBeaconFloorGuess().valid) {
				// The BLE counterpart of lockToWifiFloor, driven by the beacon floor guess.
				if (geoUtils.getBeaconFloorGuess().floorIndex != floorSpinner.getSelectedItemPosition()) {
					suppressFloorEvent = true;
					floorSpinner.setSelection(geoUtils.getBeaconFloorGuess().floorIndex);

				}
				mapView.setMode(mapView.getMode()
						| SailsMapView.FOLLOW_POSITION);
			}
		}
	}

	final void signOut() {
		final SharedPreferences preferences = getSharedPreferences("signin",
				MODE_PRIVATE);
		// Saved credentials are blanked. Sign-in opens with request 1, so onActivityResult either
		// rebuilds the session or closes the activity.
		preferences.edit().putString("username", "").commit();
		preferences.edit().putString("password", "").commit();
		isLoggedIn = false;

		Intent intent = new Intent(this, SignInActivity.class);
		this.startActivityForResult(intent, 1);
	}

	private void saveCurrentState() {
		// The view state (rotation, zoom, centre) goes into the current floor, so it is saved in
		// its files. Nothing is saved when the building has no floors.
		if (!geoUtils.building.floors.isEmpty()) {
			geoUtils.floor.rotation = mapView.getRotationAngle();
			geoUtils.floor.zoomLevel = this.mapView.getMapViewPosition().getZoomLevel();
			geoUtils.floor.centerLongitude = this.mapView.getMapViewPosition().getCenter().longitude;
			geoUtils.floor.centerLatitude = this.mapView.getMapViewPosition().getCenter().latitude;
			try {
				saveMapFiles(buildingDir);
				saveIndexFiles(buildingDir);
				saveBeaconList(buildingDir);
			} catch (Exception ex) {
				ex.printStackTrace();
				showToast("Error to save files!", Toast.LENGTH_LONG);
			}
		}
	}

	public void showFloorLabel(Floor floor, int mode) {
		// The label is refreshed only when the floor changes. The mode parameter here hides the
		// activity's mode field.
		if (this.currentFloor != floor) {
			this.currentFloor = floor;
			TextView buildingNameText = (TextView) findViewById(R.id.textViewBuildingName);
			buildingNameText.setText(geoUtils.building.label);
			buildingNameText.setVisibility(View.VISIBLE);
			TextView floorNumberView = (TextView) findViewById(R.id.textViewFloorNum);
			TextView floorNameView = (TextView) findViewById(R.id.textViewFloorName);
			LinearLayout noticeLayout = (LinearLayout) findViewById(R.id.LinearLayoutFloorNotify);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.floorshow);
			anim.reset();
			noticeLayout.clearAnimation();
			noticeLayout.setAnimation(anim);
			String floorNumber = IndoorMap.floorLabel(floor.number);
			String floorName = floor.description;
			// mode 0: number only, 1: name only, 2: both
			if (mode == 0) {
				floorNumberView.setText(floorNumber);
				floorNumberView.setVisibility(View.VISIBLE);
				floorNameView.setVisibility(View.GONE);
			} else if (mode == 1) {
				floorNameView.setText(floorName);
				// An empty description hides the name view instead of showing a blank line.
				if (floorName.length() != 0) {
					floorNameView.setVisibility(View.VISIBLE);
				} else {
					floorNameView.setVisibility(View.GONE);
				}
				floorNumberView.setVisibility(View.GONE);
			} else if (mode == 2) {
				floorNameView.setText(floorName);
				if (floorName.length() != 0) {
					floorNameView.setVisibility(View.VISIBLE);
				} else {
					floorNameView.setVisibility(View.GONE);
				}
				floorNumberView.setText(floorNumber);
				floorNumberView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void saveIndexFiles(File dir) throws IOException {
		new String();
		String name = dir.getName();

		// keep the strongest record of every access point over all floors
		geoUtils.building.accessPoints.clear();
		for (Floor floor : (List<Floor>) geoUtils.building.floors) {
			for (AccessPoint ap : (List<AccessPoint>) floor.accessPoints) {
				int index = Collections.binarySearch(geoUtils.building.accessPoints, ap);
				if (index < 0) {
					geoUtils.building.accessPoints.add(-index - 1, ap);
				}
				if (index >= 0 && ((AccessPoint) geoUtils.building.accessPoints.get(index)).maxRssi < ap.maxRssi) {
					geoUtils.building.accessPoints.remove(index);
					geoUtils.building.accessPoints.add(index, ap);
				}
			}
		}

		// Beacons are merged the same way under BleBeaconComparator, keeping the strongest maxRssi
		// per beacon.
		geoUtils.building.beacons.clear();
		for (Floor floor : (List<Floor>) geoUtils.building.floors) {
			for (MapTarget beacon : (List<MapTarget>) floor.beacons) {
				int index = Collections.binarySearch(geoUtils.building.beacons, beacon, new BleBeaconComparator());
				if (index < 0) {
					geoUtils.building.beacons.add(-index - 1, beacon);
				}
				if (index >= 0 && ((MapTarget) geoUtils.building.beacons.get(index)).maxRssi < beacon.maxRssi) {
					geoUtils.building.beacons.remove(index);
					geoUtils.building.beacons.add(index, beacon);
				}
			}
		}

		if (!dir.isDirectory()) {
			dir.mkdir();
		}

		// index.xml names floorlist.xml and buildingaplist.xml, which are written next. Each file
		// is deleted before it is opened in append mode, so the write replaces its contents.
		String indexXml = indexFileWriter.buildingXml(geoUtils.building.getMapId(), geoUtils.building.label,
				"floorlist.xml", "buildingaplist.xml");
		File indexFile = new File(dir, "index.xml");
		indexFile.delete();
		FileOutputStream indexStream = new FileOutputStream(indexFile, true);
		indexStream.write(indexXml.getBytes());
		indexStream.close();

		String apListXml = indexFileWriter.wifiApListXml(name);
		File apListFile = new File(dir, "buildingaplist.xml");
		apListFile.delete();
		FileOutputStream apListStream = new FileOutputStream(apListFile, true);
		apListStream.write(apListXml.getBytes());
		apListStream.close();

		String btApListXml = indexFileWriter.btleApListXml(name);
		File btApListFile = new File(dir, "buildingbtaplist.xml");
		btApListFile.delete();
		FileOutputStream btApListStream = new FileOutputStream(btApListFile, true);
		btApListStream.write(btApListXml.getBytes());
		btApListStream.close();

		String floorListXml = indexFileWriter.floorListXml(name);
		File floorListFile = new File(dir, "floorlist.xml");
		floorListFile.delete();
		FileOutputStream floorListStream = new FileOutputStream(floorListFile, true);
		floorListStream.write(floorListXml.getBytes());
		floorListStream.close();
	}

	/**
	 * Copies in 1 KB chunks and overwrites the target. Streams are closed only after a full copy.
	 */
	public void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(target);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	public void showToast(String message, int duration) {
		// A single toast is reused so messages replace each other. Calls from other threads are
		// posted to the UI thread.
		if (ThreadUtils.isMainThread()) {
			if (toast == null) {
				toast = Toast.makeText(this, message, duration);
			} else {
				toast.setText(message);
				toast.setDuration(duration);
			}
			toast.show();
		} else {
			runOnUiThread(new ToastShowTask(this, message, duration));
		}
	}

	public void saveBtaplists(File dir) throws IOException {
		// Runs only when btDirty is set, and rebuilds every floor. btDirty is cleared afterwards
		// either way.
		if (btDirty) {
			for (Floor floor : (List<Floor>) geoUtils.building.floors) {
				String floorDirName = floor.name;
				File floorDir = new File(dir, floorDirName);
				// The floor's beacon list is rebuilt from its BLE paths (technology 1),
				// deduplicated and kept sorted by BleBeaconComparator.
				floor.beacons.clear();
				for (List path : floor.paths) {
					if (((RankingContext) path.get(0)).technology == 1) {
						for (RankingContext point : (List<RankingContext>) path) {
							for (MapTarget beacon : (List<MapTarget>) point.beacons) {
								int index = Collections.binarySearch(floor.beacons, beacon, new BleBeaconComparator());
								if (index < 0) {
									floor.beacons.add(-index - 1, beacon);
								}
							}
						}
					}
				}

				// btaplist.xml goes into a directory named after the floor under dir. That
				// directory is not created here, so it must already exist.
				String btApListXml = apFileWriter.toBtXml(floor);
				File btApListFile = new File(floorDir, "btaplist.xml");
				btApListFile.delete();
				FileOutputStream stream = new FileOutputStream(btApListFile, true);
				stream.write(btApListXml.getBytes());
				stream.close();

				// The floor's BLE filter is rebuilt from the new list before the fingerprints are
				// written, keyed by btleId.
				floor.beaconFilter = new BeaconFilter();
				for (MapTarget beacon : (List<MapTarget>) floor.beacons) {
					floor.beaconFilter.addEntry(beacon.btleId, null, 1);
				}
				apFileWriter.writeBtFingerprints(floorDir, "btrss", floor);
			}
		}
		btDirty = false;
	}

	public void saveMapFiles(File dir) throws IOException {
		// Only the current floor is saved, into a directory named after it under dir.
		String floorDirName = geoUtils.floor.name;
		new String();
		File floorDir = new File(dir, floorDirName);
		if (!floorDir.isDirectory()) {
			floorDir.mkdir();
		}

		String mapName = "map.xml";
		String imageName = floorDirName + ".jpg";
		if (geoUtils.floor.mapFile != null) {
			File sourceMap = geoUtils.floor.mapFile;
			File targetMap = new File(floorDir, "map.xml");
			// The map and render files are copied only when they are not already in place. mapFile
			// then points at the copy, so later saves find them in place and skip the copy.
			if (sourceMap.compareTo(targetMap) != 0) {
				targetMap.delete();
				copyFile(sourceMap, targetMap);
			}
			File sourceRender = new File(geoUtils.floor.mapFile.getParentFile(), "render.xml");
			File targetRender = new File(floorDir, "render.xml");
			if (sourceRender.exists() && sourceRender.compareTo(targetRender) != 0) {
				targetRender.delete();
				copyFile(sourceRender, targetRender);
			}
			geoUtils.floor.mapFile = targetMap;
		} else {
			mapName = null;
		}

		// The image is written only after a new photo was picked. An existing image keeps its name
		// in index.xml. With no image and no mapImageChanged, no image is listed.
		if (mapView.mapImage.hasImage()) {
			if (photoChanged) {
				File imageFile = new File(floorDir, imageName);
				mapView.mapImage.saveImage(imageFile);
				geoUtils.floor.imageFile = imageFile;
			}
		} else if (!mapImageChanged) {
			imageName = null;
		}
		photoChanged = false;
		mapImageChanged = false;

		// The floor index is always written, naming both the Wi-Fi and BLE list and fingerprint
		// files.
		String indexXml = apFileWriter.toFloorXml(mapName, imageName, "aplist.xml", "btaplist.xml",
				"rss.xml", "btrss.xml");
		File indexFile = new File(floorDir, "index.xml");
		indexFile.delete();
		FileOutputStream indexStream = new FileOutputStream(indexFile, true);
		indexStream.write(indexXml.getBytes());
		indexStream.close();

		// The lists and fingerprints are rebuilt only after new samples or beacon placement set
		// rssDirty. Both the Wi-Fi and the BLE part are rebuilt.
		if (rssDirty) {
			// collect the access points seen on the WiFi paths
			geoUtils.floor.accessPoints.clear();
			for (List path : geoUtils.floor.paths) {
				if (((RankingContext) path.get(0)).technology == 0) {
					for (RankingContext point : (List<RankingContext>) path) {
						for (AccessPoint ap : (List<AccessPoint>) point.accessPoints) {
							int index = Collections.binarySearch(geoUtils.floor.accessPoints, ap);
							if (index < 0) {
								geoUtils.floor.accessPoints.add(-index - 1, ap);
							}
						}
					}
				}
			}

			// strongest signal of every access point
			for (AccessPoint ap : (List<AccessPoint>) geoUtils.floor.accessPoints) {
				// A point's accessPoints and levels are parallel lists, so the position of the
				// matching AP gives its reading. If X is read at -72 and -58 on two points,
				// maxRssi becomes -58. An AP is matched by both id and SSID.
				double maxRssi = -Double.MAX_VALUE;
				for (List path : geoUtils.floor.paths) {
					if (((RankingContext) path.get(0)).technology == 0) {
						for (RankingContext point : (List<RankingContext>) path) {
							int index = 0;
							for (AccessPoint pointAp : (List<AccessPoint>) point.accessPoints) {
								if (ap.ssid.equals(pointAp.ssid) && ap.id == pointAp.id) {
									if ((Double) point.levels.get(index) > maxRssi) {
										maxRssi = (Double) point.levels.get(index);
									}
									break;
								}
								index++;
							}
						}
					}
				}
				ap.maxRssi = maxRssi;
			}

			String apListXml = apFileWriter.toWifiXml(geoUtils.floor);
			File apListFile = new File(floorDir, "aplist.xml");
			apListFile.delete();
			FileOutputStream apListStream = new FileOutputStream(apListFile, true);
			apListStream.write(apListXml.getBytes());
			apListStream.close();

			// The floor's AP index is rebuilt from the new list before the Wi-Fi fingerprints are
			// written, because the files are written through it.
			geoUtils.floor.apIndex = new FilterConfig();
			for (AccessPoint ap : (List<AccessPoint>) geoUtils.floor.accessPoints) {
				geoUtils.floor.apIndex.addRule(ap.id, ap.ssid, null, 1);
			}
			apFileWriter.writeWifiFingerprints(floorDir, "rss", geoUtils.floor);

			// collect the beacons seen on the BLE paths
			geoUtils.floor.beacons.clear();
			for (List path : geoUtils.floor.paths) {
				if (((RankingContext) path.get(0)).technology == 1) {
					for (RankingContext point : (List<RankingContext>) path) {
						for (MapTarget beacon : (List<MapTarget>) point.beacons) {
							int index = Collections.binarySearch(geoUtils.floor.beacons, beacon,
									new BleBeaconComparator());
							if (index < 0) {
								geoUtils.floor.beacons.add(-index - 1, beacon);
							}
						}
					}
				}
			}

			// strongest signal of every beacon
			for (MapTarget beacon : (List<MapTarget>) geoUtils.floor.beacons) {
				// Same scan as for Wi-Fi, with beacons matched by btleId and readings taken from
				// the parallel beaconRssi list.
				double maxRssi = -Double.MAX_VALUE;
				for (List path : geoUtils.floor.paths) {
					if (((RankingContext) path.get(0)).technology == 1) {
						for (RankingContext point : (List<RankingContext>) path) {
							int index = 0;
							for (MapTarget pointBeacon : (List<MapTarget>) point.beacons) {
								if (beacon.btleId == pointBeacon.btleId) {
									if ((Double) point.beaconRssi.get(index) > maxRssi) {
										maxRssi = (Double) point.beaconRssi.get(index);
									}
									break;
								}
								index++;
							}
						}
					}
				}
				beacon.maxRssi = maxRssi;
			}

			String btApListXml = apFileWriter.toBtXml(geoUtils.floor);
			File btApListFile = new File(floorDir, "btaplist.xml");
			btApListFile.delete();
			FileOutputStream btApListStream = new FileOutputStream(btApListFile, true);
			btApListStream.write(btApListXml.getBytes());
			btApListStream.close();

			geoUtils.floor.beaconFilter = new BeaconFilter();
			for (MapTarget beacon : (List<MapTarget>) geoUtils.floor.beacons) {
				geoUtils.floor.beaconFilter.addEntry(beacon.btleId, null, 1);
			}
			apFileWriter.writeBtFingerprints(floorDir, "btrss", geoUtils.floor);
		}
		rssDirty = false;
	}

	@Override
	public boolean isRecording() {
		return !constructClickListener.idle;
	}

	@Override
	public int getAppMode() {
		return mode;
	}

	public void saveBeaconList(File dir) throws IOException {
		new String();
		String name = dir.getName();
		// A set merges the two beacon lists, so a type-3 beacon that sits in both is written once.
		// The order of the written list is not fixed.
		Set beaconSet = new HashSet();
		beaconSet.addAll(geoUtils.building.wifiBeacons);
		beaconSet.addAll(geoUtils.building.bleBeacons);
		ArrayList beacons = new ArrayList(beaconSet);
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		String beaconListXml = indexFileWriter.osmXml(name, beacons);
		File beaconListFile = new File(dir, "beaconlist.xml");
		beaconListFile.delete();
		FileOutputStream stream = new FileOutputStream(beaconListFile, true);
		stream.write(beaconListXml.getBytes());
		stream.close();
	}

	public void refreshBeaconOverlay() {
		// The layer is always emptied. It is filled and redrawn only while overlays are shown.
		List items = beaconOverlay.getItems();
		items.clear();
		if (showOverlays) {
			List beacons = new ArrayList(geoUtils.building.wifiBeacons);
			for (MapTarget beacon : (List<MapTarget>) geoUtils.building.bleBeacons) {
				if (!beacons.contains(beacon))
					beacons.add(beacon);
			}
			// With no live scanner, every beacon on the shown floor gets the same icon.
			if (wifiScanner == null) {
				for (MapTarget beacon : (List<MapTarget>) beacons) {
					if (beacon.floor == geoUtils.floor) {
						Drawable drawable = getResources().getDrawable(R.drawable.basestation);
						if (beacon.type == 1) {
							drawable = getResources().getDrawable(R.drawable.basestation);
						} else if (beacon.type == 2) {
							drawable = getResources().getDrawable(R.drawable.basestation);
						}
						items.add(new IconMarker(new GeoPoint(beacon.latitude, beacon.longitude),
								IconMarker.centerBounds(drawable)));
					}
				}
			} else {
				// the scanner is running: mark the beacons it has seen
				for (MapTarget beacon : (List<MapTarget>) beacons) {
					if (beacon.floor == geoUtils.floor) {
						// With the scanner running, unseen beacons get the "none" icon and beacons
						// seen over Wi-Fi get the normal one. Beacons seen only over BLE show
						// battery level when they carry iBeacon data: above 66 is the full icon,
						// above 33 normal, otherwise low. So a battery of 50 shows the normal
						// icon.
						Drawable drawable = getResources().getDrawable(R.drawable.basestation_none);
						if (wifiScanner.wifiSeen.contains(beacon)
								&& wifiScanner.bleSeen.contains(beacon)) {
							drawable = getResources().getDrawable(R.drawable.basestation);
						} else if (wifiScanner.wifiSeen.contains(beacon)) {
							drawable = getResources().getDrawable(R.drawable.basestation);
						} else if (wifiScanner.bleSeen.contains(beacon)) {
							if (beacon.iBeacon != null) {
								DecodedBeaconId status = new DecodedBeaconId(beacon.iBeacon);
								drawable = status.battery > 66
										? getResources().getDrawable(R.drawable.basestation_full)
										: status.battery > 33
										? getResources().getDrawable(R.drawable.basestation)
										: getResources().getDrawable(R.drawable.basestation_low);
							} else {
								drawable = getResources().getDrawable(R.drawable.basestation);
							}
						}
						items.add(new IconMarker(new GeoPoint(beacon.latitude, beacon.longitude),
								IconMarker.centerBounds(drawable)));
					}
				}
			}
			mapView.refreshOverlays();
		}
	}

	void refreshStarOverlay() {
		// A red star marks the selected location and yellow stars mark each selected point. This
		// does not redraw the map, so a later refreshOverlays call shows the change.
		List items = pointMarkers.getItems();
		items.clear();
		if (showOverlays) {
			if (geoUtils.selectedPoints.size() != 0) {
				items.add(new IconMarker(new GeoPoint(geoUtils.selectedLatitude, geoUtils.selectedLongitude),
						IconMarker.centerBounds(getResources().getDrawable(R.drawable.redstar))));
			}
			for (GeoPoint star : (List<GeoPoint>) geoUtils.selectedPoints) {
				items.add(new IconMarker(new GeoPoint(star.latitude, star.longitude),
						IconMarker.centerBounds(getResources().getDrawable(R.drawable.yellowstar))));
			}
		}
	}

	void refreshCircleOverlay() {
		List items = circleMarkers.getItems();
		items.clear();
		// Every candidate from the last locate result gets a circle, and the final position gets
		// the base-station icon.
		if (showOverlays && geoUtils.locateResult != null) {
			for (ScoredCluster candidate : (List<ScoredCluster>) geoUtils.locateResult.items) {
				items.add(new IconMarker(new GeoPoint(candidate.latitude, candidate.longitude),
						IconMarker.centerBounds(getResources().getDrawable(R.drawable.circle2))));
			}
			items.add(new IconMarker(new GeoPoint(geoUtils.locateResult.latitude,
					geoUtils.locateResult.longitude),
					IconMarker.centerBounds(getResources().getDrawable(R.drawable.basestation))));
		}
	}

	void refreshPathOverlay() {
		List items = pathOverlay.getItems();
		items.clear();
		// All path items are rebuilt on each call. Nothing is drawn while overlays are hidden or
		// no floor is loaded.
		if (showOverlays && geoUtils.isAvailable() && geoUtils.floor != null && geoUtils.floor.paths != null) {
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(4.0F * ScreenDensity.density);
			linePaint.setStrokeJoin(Paint.Join.ROUND);
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			linePaint.setFilterBitmap(true);
			selectedLinePaint.setStyle(Paint.Style.STROKE);
			selectedLinePaint.setColor(Color.RED);
			selectedLinePaint.setAlpha(255);
			selectedLinePaint.setStrokeWidth(4.0F * ScreenDensity.density);
			selectedLinePaint.setStrokeJoin(Paint.Join.ROUND);
			selectedLinePaint.setStrokeCap(Paint.Cap.ROUND);
			selectedLinePaint.setFilterBitmap(true);
			pointPaint.setStyle(Paint.Style.FILL);
			pointPaint.setAlpha(255);
			pointPaint.setStrokeWidth(3.0F * ScreenDensity.density);
			pointPaint.setStrokeJoin(Paint.Join.ROUND);
			pointOutlinePaint.setStyle(Paint.Style.STROKE);
			pointOutlinePaint.setColor(3355443);
			pointOutlinePaint.setAlpha(255);
			pointOutlinePaint.setStrokeWidth(1.5F * ScreenDensity.density);
			pointOutlinePaint.setStrokeJoin(Paint.Join.ROUND);
			// Technology index 0 draws only Wi-Fi paths and 1 draws only BLE paths, each with its
			// own colour. Any other index leaves the layer empty.
			switch (technologyIndex) {
			case 0:
				linePaint.setColor(-6260759);
				linePaint.setAlpha(255);
				pointPaint.setColor(-6260759);
				for (List path : geoUtils.floor.paths) {
					if (((RankingContext) path.get(0)).technology == 0) {
						List chainPoints = new ArrayList();
						List circles = new ArrayList();
						boolean selected = selectedPaths.contains(path);
						int index = 0;
						for (RankingContext point : (List<RankingContext>) path) {
							CircleItem circle;
							// Selected paths draw every point red. Otherwise the first point gets
							// the start fill and the last point a larger end circle (0.3 against
							// 0.2). A one-point path is drawn only as a start.
							if (selected) {
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(Color.RED);
								paint.setAlpha(255);
								paint.setStrokeWidth(3.0F * ScreenDensity.density);
								paint.setStrokeJoin(Paint.Join.ROUND);
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.2F,
										paint, pointOutlinePaint);
							} else if (index == 0) {
								// start of the path
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(-16740097);
								paint.setAlpha(255);
								paint.setStrokeWidth(3.0F * ScreenDensity.density);
								paint.setStrokeJoin(Paint.Join.ROUND);
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.2F,
										paint, pointOutlinePaint);
							} else if (index == path.size() - 1) {
								// end of the path
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(-895212);
								paint.setAlpha(255);
								paint.setStrokeWidth(3.0F * ScreenDensity.density);
								paint.setStrokeJoin(Paint.Join.ROUND);
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.3F,
										paint, pointOutlinePaint);
							} else {
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.2F,
										pointPaint, pointOutlinePaint);
							}
							circles.add(circle);
							chainPoints.add(new GeoPoint(point.latitude, point.longitude));
							index++;
						}
						// One polyline per path, red when selected, followed by that path's
						// circles.
						PointChain chain = new PointChain(chainPoints);
						PolylineItem polyline;
						if (selected) {
							polyline = new PolylineItem(chain, selectedLinePaint);
						} else {
							polyline = new PolylineItem(chain, linePaint);
						}
						polyline.setPointChain(chain);
						items.add(polyline);
						for (CircleItem circle : (List<CircleItem>) circles) {
							items.add(circle);
						}
					}
				}
				break;
			case 1:
				linePaint.setColor(-16736512);
				linePaint.setAlpha(255);
				pointPaint.setColor(-16736512);
				for (List path : geoUtils.floor.paths) {
					if (((RankingContext) path.get(0)).technology == 1) {
						List chainPoints = new ArrayList();
						List circles = new ArrayList();
						boolean selected = selectedPaths.contains(path);
						int index = 0;
						for (RankingContext point : (List<RankingContext>) path) {
							CircleItem circle;
							if (selected) {
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(Color.RED);
								paint.setAlpha(255);
								paint.setStrokeWidth(3.0F * ScreenDensity.density);
								paint.setStrokeJoin(Paint.Join.ROUND);
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.2F,
										paint, pointOutlinePaint);
							} else if (index == 0) {
								// start of the path
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(-16740097);
								paint.setAlpha(255);
								paint.setStrokeWidth(3.0F * ScreenDensity.density);
								paint.setStrokeJoin(Paint.Join.ROUND);
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.2F,
										paint, pointOutlinePaint);
							} else if (index == path.size() - 1) {
								// end of the path
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setColor(-895212);
								paint.setAlpha(255);
								paint.setStrokeWidth(3.0F * ScreenDensity.density);
								paint.setStrokeJoin(Paint.Join.ROUND);
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.3F,
										paint, pointOutlinePaint);
							} else {
								circle = new CircleItem(new GeoPoint(point.latitude, point.longitude), 0.2F,
										pointPaint, pointOutlinePaint);
							}
							circles.add(circle);
							chainPoints.add(new GeoPoint(point.latitude, point.longitude));
							index++;
						}
						PointChain chain = new PointChain(chainPoints);
						PolylineItem polyline;
						if (selected) {
							polyline = new PolylineItem(chain, selectedLinePaint);
						} else {
							polyline = new PolylineItem(chain, linePaint);
						}
						polyline.setPointChain(chain);
						items.add(polyline);
						for (CircleItem circle : (List<CircleItem>) circles) {
							items.add(circle);
						}
					}
				}
				break;
			default:
				break;
			}
			mapView.refreshOverlays();
		}
	}

	void refreshLineOverlay() {
		List items = lineLayer.getItems();
		items.clear();
		// The floor's vector lines are drawn whether or not overlays are shown. Each line gets a
		// wider, partly transparent outline (2× density) added before the 1× inner line.
		if (geoUtils.isAvailable() && geoUtils.floor != null && !geoUtils.floor.vectorLines.isEmpty()) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(-32768);
			paint.setAlpha(255);
			paint.setStrokeWidth(ScreenDensity.density);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setFilterBitmap(true);
			Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setColor(3355443);
			outlinePaint.setAlpha(200);
			outlinePaint.setStrokeWidth(2.0F * ScreenDensity.density);
			outlinePaint.setStrokeJoin(Paint.Join.ROUND);
			outlinePaint.setStrokeCap(Paint.Cap.ROUND);
			outlinePaint.setFilterBitmap(true);
			for (List line : geoUtils.floor.vectorLines) {
				List chainPoints = new ArrayList();
				for (GeoPoint point : (List<GeoPoint>) line) {
					chainPoints.add(new GeoPoint(point.latitude, point.longitude));
				}
				PointChain chain = new PointChain(chainPoints);
				PolylineItem polyline = new PolylineItem(chain, paint);
				PolylineItem outline = new PolylineItem(chain, outlinePaint);
				polyline.setPointChain(chain);
				outline.setPointChain(chain);
				items.add(outline);
				items.add(polyline);
			}
			mapView.refreshOverlays();
		}
	}

	void recordWifiSamples() {
		// The path is marked unsaved before it is built, so saveMapFiles rebuilds the floor lists
		// on the next save.
		rssDirty = true;
		getSharedPreferences("cloud_building", MODE_PRIVATE).edit().putBoolean("unsave", true).commit();
		if (wifiScanReceiver.getCount() - 1 == 0) {
		}
		double startLongitude = startPoint.longitude;
		double startLatitude = startPoint.latitude;
		double endLongitude = endPoint.longitude;
		double endLatitude = endPoint.latitude;
		double pathLength = (float) GeoUtils.distance(startLatitude, startLongitude, endLatitude, endLongitude);
		List path = new ArrayList();
		// wifiScanTimes must hold at least one entry, and the path takes its start and end from
		// the first and last entries.
		long firstTime = (Long) wifiScanTimes.get(0);
		if (((Long) wifiScanTimes.get(wifiScanTimes.size() - 1)).longValue() - firstTime == 0L) {
		}
		long currentTime = (Long) wifiScanTimes.get(0);
		long endTime = (Long) wifiScanTimes.get(wifiScanTimes.size() - 1);
		// one path point every 2 seconds
		int segments = (int) (endTime - currentTime) / 2000;
		if (segments != 0) {
			int step = 0;
			// When the length divides evenly, the end is never reached: 6000 ms gives steps at 0,
			// 2000 and 4000 only, so the last point is at 2/3 of the way.
			while (currentTime < endTime) {
				int nearest = Integer.MAX_VALUE;
				long minDiff = Long.MAX_VALUE;
				// Each step takes the scan closest in time. In the example, step 2000 picks the
				// scan at 1500 (diff 500) and step 4000 picks 4100. On a tie the earlier scan
				// wins.
				for (int index = 0; index < wifiScanTimes.size(); index++) {
					if (Math.abs(((Long) wifiScanTimes.get(index)).longValue() - currentTime) < minDiff) {
						minDiff = Math.abs(((Long) wifiScanTimes.get(index)).longValue() - currentTime);
						nearest = index;
					}
				}
				// Positions are interpolated linearly between startPoint and endPoint by
				// step/segments. This assumes a steady walking speed along a straight line.
				RankingContext point = new RankingContext(
						(double) step / segments * (endLongitude - startLongitude) + startLongitude,
						(double) step / segments * (endLatitude - startLatitude) + startLatitude);
				point.technology = 0;
				List scans = (List) wifiScanReceiver.scanGroups.get(nearest);
				List samples = new ArrayList();
				// Every scan in the chosen group becomes one sample at the same position. APs go
				// through registerAccessPoint so samples share one AP object per BSSID and SSID.
				for (List scan : (List<List>) scans) {
					RankingContext sample = new RankingContext(
							(double) step / segments * (endLongitude - startLongitude) + startLongitude,
							(double) step / segments * (endLatitude - startLatitude) + startLatitude);
					samples.add(sample);
					for (ScanResult result : (List<ScanResult>) scan) {
						AccessPoint ap = geoUtils.registerAccessPoint(new AccessPoint(AccessPoint.macToLong(result.BSSID),
								result.SSID));
						sample.accessPoints.add(ap);
						sample.levels.add(Double.valueOf(result.level));
					}
				}
				// rank combines the samples with the path length and the scan's heading and
				// orientation flag to give the stored point.
				path.add(point.rank(point, samples, pathLength,
						((Float) wifiScanReceiver.headingAverages.get(nearest)).floatValue(),
						((Boolean) wifiScanReceiver.orientationFlags.get(nearest)).booleanValue()));
				currentTime = 2000L + currentTime;
				step++;
			}
			geoUtils.floor.paths.add(path);
			new ArrayList();
			refreshPathOverlay();
		}
	}

	void recordBeaconSamples() {
		rssDirty = true;
		getSharedPreferences("cloud_building", MODE_PRIVATE).edit().putBoolean("unsave", true).commit();
		double startLongitude = startPoint.longitude;
		double startLatitude = startPoint.latitude;
		double endLongitude = endPoint.longitude;
		double endLatitude = endPoint.latitude;
		double pathLength = (float) GeoUtils.distance(startLatitude, startLongitude, endLatitude, endLongitude);
		List path = new ArrayList();
		long firstTime = (Long) beaconScanTimes.get(0);
		if (((Long) beaconScanTimes.get(beaconScanTimes.size() - 1)).longValue() - firstTime == 0L) {
		}
		long currentTime = (Long) beaconScanTimes.get(0);
		long endTime = (Long) beaconScanTimes.get(beaconScanTimes.size() - 1);
		// Same stepping as recordWifiSamples, using the BLE scan interval as the step. Recordings
		// shorter than one interval give no path.
		int segments = (int) (endTime - currentTime) / BeaconScanner.scanInterval;
		if (segments != 0) {
			int step = 0;
			while (currentTime < endTime) {
				int nearest = Integer.MAX_VALUE;
				long minDiff = Long.MAX_VALUE;
				for (int index = 0; index < beaconScanTimes.size(); index++) {
					if (Math.abs(((Long) beaconScanTimes.get(index)).longValue() - currentTime) < minDiff) {
						minDiff = Math.abs(((Long) beaconScanTimes.get(index)).longValue() - currentTime);
						nearest = index;
					}
				}
				RankingContext point = new RankingContext(
						(double) step / segments * (endLongitude - startLongitude) + startLongitude,
						(double) step / segments * (endLatitude - startLatitude) + startLatitude);
				point.technology = 1;
				List readings = (List) this.recorder.scanGroups.get(nearest);
				// Every beacon read at this step is assigned to the current floor, so findBeacon
				// must know each one.
				for (BeaconReading reading : (List<BeaconReading>) readings) {
					geoUtils.findBeacon(reading.beacon).floor = geoUtils.floor;
				}
				// Readings, heading and upright flag come from the recorder's lists at the same
				// index as the chosen scan time.
				path.add(point.buildBeaconPoint(readings, pathLength,
						((Float) this.recorder.headings.get(nearest)).floatValue(),
						((Boolean) this.recorder.uprightFlags.get(nearest)).booleanValue()));
				currentTime = BeaconScanner.scanInterval + currentTime;
				step++;
			}
			geoUtils.floor.paths.add(path);
			new ArrayList();
			refreshPathOverlay();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FF202000")));

		// The reporter exists only when the static flag was already set before creation.
		if (serverReporterEnabled) {
			serverReporter = new ServerReporter(this);
		}
		Runtime.getRuntime().maxMemory();
		if (getIntent().getExtras() != null)
			demoMode = getIntent().getExtras()
					.getBoolean("DEMO", false);

		this.buildingNameView = (TextView) findViewById(R.id.buildingName);
		this.recorder = new ScanRecorder(this, this);

		if (demoMode)
			buildingNameView.setVisibility(View.GONE);

		// The map view is created in code and put into the layout frame, then given the click and
		// long-click support that onMapClick and onMapLongClick need.
		mapView = new MeasureOverlay(this);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.mapView);
		frameLayout.addView(this.mapView);

		recordingBlinker = new BlinkHandler(this);

		setTechnologyListener(new ScanModeListener(this));

		// API 11 and up switch build and locate mode through the action bar's list navigation with
		// two sections. Older versions use the radio group instead.
		if (Build.VERSION.SDK_INT >= 11)

		{
			animDuration = 500;
			// hide the title of the actionbar
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(false);

			// set the navigation mode
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			ArrayAdapter adapter = new ArrayAdapter(actionBar
					.getThemedContext(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					new String[] {
							getString(R.string.title_section1),
							getString(R.string.title_section2), });

			actionBar.setListNavigationCallbacks(adapter,
					new NavigationModeListener(this));

			((LinearLayout) findViewById(R.id.LinearLayoutBNGO))
					.setVisibility(View.GONE);
		} else {
			animDuration = 500;
			// Hide the window title.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioGroupBNGO);
			buildRadio = (RadioButton) findViewById(R.id.RadioButtonBuild);
			goRadio = (RadioButton) findViewById(R.id.RadioButtonGO);
			radioGroup
					.setOnCheckedChangeListener(new RadioModeListener(
							this));
		}

		// The set-north dialog and the compass calibration dialog are built once and shown again
		// as needed. Neither can be cancelled, so the user has to finish them.
		setMapNorthDialog = new Dialog(this);
		setMapNorthDialog.setContentView(R.layout.setmapnorthdialog);
		setMapNorthDialog.setCancelable(false);
		setNorthButton = (Button) setMapNorthDialog
				.findViewById(R.id.setmapnorthbutton);
		showIllustrationCheckBox = (CheckBox) setMapNorthDialog
				.findViewById(R.id.showillustration);
		illustrationImageView = (ImageView) setMapNorthDialog
				.findViewById(R.id.illustrationView);
		setMapNorthTextView = (TextView) setMapNorthDialog
				.findViewById(R.id.setmapnorthtextView);
		magCalibrationDialog = new Dialog(this);
		magCalibrationDialog.getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		magCalibrationDialog.setContentView(R.layout.magcalibrationdialog);
		magCalibrationDialog.setCancelable(false);
		calibrationAnimView = (AnimatedGifImageView) magCalibrationDialog
				.findViewById(R.id.calibrationView);
		calibrationAnimView.setAnimatedGif(
				R.drawable.compass_calibration_medium,
				ImageScaleMode.FIT_CENTER);
		magCalibrationButton = (ImageView) findViewById(R.id.magCalibrationButton);
		magCalibrationButton.setOnClickListener(new StartScanClickListener(this));
		setNorthButton.setOnClickListener(new ConfirmNorthClickListener(this));
		showIllustrationCheckBox
				.setOnCheckedChangeListener(new IllustrationToggleListener(
						this));
		floorSpinner = (Spinner) findViewById(R.id.spinnerFloor);
		// The spinner adapter is bound to the floor label list of the building present at
		// creation.
		floorAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, geoUtils.building.floorLabels);
		floorAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		floorSpinner.setAdapter(floorAdapter);
		floorSpinner.setOnItemSelectedListener(new FloorSelectedListener(this));

		((ImageButton) findViewById(R.id.imageButtonZoomIn))
				.setOnClickListener(new ZoomInClickListener(this));
		((ImageButton) findViewById(R.id.imageButtonZoomOut))
				.setOnClickListener(new ZoomOutClickListener(this));

		Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.RED);
		gridPaint.setAlpha(100);
		gridPaint.setStrokeWidth(5.0F);
		gridPaint.setStrokeJoin(Paint.Join.ROUND);

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.rgb(30, 150, 30));
		circlePaint.setAlpha(200);

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			sdCardAvailable = false;
		}

		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiScanReceiver = new CloudWifiScanReceiver(this);
		// A missing or unreadable vendor table is only logged, and vendorTable stays unset.
		try {
			vendorTable = new OuiVendorTable(this.getResources()
					.openRawResource(R.raw.vendor));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		constructButton = (Button) findViewById(R.id.buttonConstruct);
		constructButton.setOnClickListener(constructClickListener);
		LinearLayout constructLayout = (LinearLayout) findViewById(R.id.constructLinearLayout);
		constructLayout.setOnClickListener(constructClickListener);

		photoButton = (ImageButton) findViewById(R.id.takePhotoButton);
		photoButton.setVisibility(View.GONE);
		photoButton.setOnClickListener(new CaptureImageClickListener(this));
		apButton = (ImageView) findViewById(R.id.imageAPButton);
		apButton.setVisibility(View.INVISIBLE);
		refreshButton = (ImageButton) findViewById(R.id.imageRefreshButton);

		mapView.setClickable(true);
		mapView.setLongClickable(true);

		prepareResources();

		// The map opens at zoom 19, allowed between 11 and 22.
		mapView.getMapViewPosition().setZoomLevel((byte) 19);
		mapView.getMapZoomControls().setZoomLevelMin((byte) 11);
		mapView.getMapZoomControls().setZoomLevelMax((byte) 22);

		greenMarker = new IconMarker(new GeoPoint(1.0, 1.0),
				IconMarker.centerBounds(getResources().getDrawable(
						R.drawable.green)));
		locationMarker = new IconMarker(new GeoPoint(1.0, 1.0),
				IconMarker.centerBounds(getResources().getDrawable(
						R.drawable.location)));

		SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> list = sensorMgr.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : list) {
			if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			}
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			}
		}

		// The order of these adds fixes the order of the map's overlay list: locator, then lines,
		// paths and beacons, then stars, candidate circles, markers, points and the two analysis
		// layers.
		this.mapView.getOverlays().add(locatorLayer);
		this.mapView.initLayers();

		this.mapView.getOverlays().add(lineLayer);
		this.mapView.getOverlays().add(pathOverlay);
		this.mapView.getOverlays().add(beaconOverlay);
		this.mapView.initMarkers();

		this.mapView.getOverlays().add(pointMarkers);
		this.mapView.getOverlays().add(circleMarkers);
		this.mapView.getOverlays().add(markerLayer);
		this.mapView.getOverlays().add(pointLayer);
		this.mapView.getOverlays().add(robustOverlay);
		this.mapView.getOverlays().add(weakZoneOverlay);

		this.mapView.setLocatorMarker(R.drawable.circle2,
				R.drawable.arrow2, null, 32);
		this.mapView.setSAILSEngine(locationEngine);
		this.mapView.setLocatorMarkerVisible(false);
		this.mapView.setMode(SailsMapView.FOLLOW_POSITION);
		this.mapView
				.setOnModeChangedListener(new LockButtonStateListener(this));
		locationEngine.setOnMapReadyListener(new MapReadyListener(this));

		apButton.setOnClickListener(new ShowDialogClickListener(this));
		refreshButton.setOnClickListener(new SaveDraftClickListener(this));
		apFileWriter = new XmlExporter2(geoUtils);
		indexFileWriter = new XmlExporter(
				geoUtils);

		heartImageView = (ImageView) findViewById(R.id.imageViewHeart);
		startHereView = (LinearLayout) findViewById(R.id.startHereView);
		controlLayout = (LinearLayout) findViewById(R.id.constructLinearLayout);
		setStartPanelVisible(true);
		mapView
				.setMarkerVisibleChangedListener(new CloudMarkerVisibleListener(this));
		mapView
				.setViewChangedCallback(new CompassRotationListener(this));

		// The locating engine reports a timeout through the dialog listener after 10000 ms.
		locationEngine
				.setTimeoutListener(10000L, new TimeoutDialogListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_cloud, menu);

		menu.findItem(R.id.menu_refreshjpgmap).setVisible(false);
		menu.findItem(R.id.menu_refreshvectormap).setVisible(false);
		// BLE items and the AP button appear only on API 18 and up, the first level with Bluetooth
		// LE support.
		if (Build.VERSION.SDK_INT >= 18) {
			apButton.setVisibility(View.VISIBLE);
			menu.findItem(R.id.menu_beaconscan).setVisible(true);
			menu.findItem(R.id.menu_beaconscanView).setVisible(true);
		}

		// A valid licence (status 0) unlocks the robustness check, the weak-zone analysis and CSV
		// saving.
		if (LicenseManager.getStatus(this) == 0) {
			menu.findItem(R.id.menu_robustcheck).setVisible(true);
			menu.findItem(R.id.menu_analysisweakzone).setVisible(true);
			menu.findItem(R.id.menu_savecsv).setVisible(true);
		}

		// Demo mode hides the cloud, settings and account items, shows the map refresh items and
		// hides the floor spinner.
		if (demoMode) {
			menu.findItem(R.id.menu_loadcloudmap).setVisible(false);
			menu.findItem(R.id.menu_upload).setVisible(false);
			menu.findItem(R.id.menu_experience).setVisible(false);
			menu.findItem(R.id.menu_settings).setVisible(false);
			menu.findItem(R.id.menu_account).setVisible(false);
			menu.findItem(R.id.menu_refreshjpgmap).setVisible(true);
			menu.findItem(R.id.menu_refreshvectormap).setVisible(true);
			floorSpinner.setVisibility(View.INVISIBLE);
		}
		// Kept for later menu changes, such as the scan item's title in stopBeaconScan.
		optionsMenu = menu;
		return true;
	}

	public void onBeaconCancelButton(View v) {
		RelativeLayout beaconPanel = (RelativeLayout) findViewById(R.id.relativeLayoutBeacon);
		beaconPanel.setVisibility(View.GONE);
		pendingBeacon = null;
	}

	public void onBeaconPlaceButton(View v) {
		RelativeLayout beaconPanel = (RelativeLayout) findViewById(R.id.relativeLayoutBeacon);
		beaconPanel.setVisibility(View.GONE);
		if (pendingBeacon != null) {
			// The beacon's final position is the map centre at the moment place is pressed, not
			// where placeBeacon first put it.
			GeoPoint pos = mapView.getMapViewPosition().getCenter();
			pendingBeacon.longitude = pos.longitude;
			pendingBeacon.latitude = pos.latitude;
			// Each part is inserted at its sorted place, so the binary searches in placeBeacon and
			// replaceBeacon keep working.
			if (pendingBeacon.type == 1 || pendingBeacon.type == 3) {
				int index = Collections.binarySearch(geoUtils.building.wifiBeacons,
						pendingBeacon, new WifiBeaconComparator());
				if (index < 0) {
					geoUtils.building.wifiBeacons.add(-index - 1, pendingBeacon);
				}
			}

			if (pendingBeacon.type == 2 || pendingBeacon.type == 3) {
				int index = Collections.binarySearch(geoUtils.building.bleBeacons,
						pendingBeacon, new BleBeaconComparator());
				if (index < 0) {
					geoUtils.building.bleBeacons.add(-index - 1, pendingBeacon);
					if (locationEngine.getZones(pendingBeacon.floor.name) == null)
						return;

					// A newly placed BLE beacon becomes the beacon of every zone on its floor that
					// covers its position.
					for (Region config : (List<Region>) locationEngine
							.getZones(pendingBeacon.floor.name)) {
						if (config.covers(pendingBeacon.latitude,
								pendingBeacon.longitude)) {
							config.beacon = pendingBeacon;
						}
					}
				}
			}
		}

		// Placing marks the building unsaved and sets rssDirty, so the next save rewrites the
		// floor files.
		pendingBeacon = null;
		this.refreshBeaconOverlay();
		SharedPreferences preferences = getSharedPreferences("cloud_building",
				MODE_PRIVATE);
		preferences.edit().putBoolean("unsave", true).commit();
		this.rssDirty = true;
	}

	public void onCenterButtonClick(View v) {
		// Without a valid position there is nothing to centre on.
		if (Double.isNaN(geoUtils.getLatitude())
				|| Double.isNaN(geoUtils.getLongitude())) {
			showToast("location not found!", Toast.LENGTH_LONG);
		} else {
			if (mapView.isCenterLocked() || mapView.isOnLocatedFloor()) {
				if (mapView.isCenterLocked()) {

					// When the centre is locked, each press flips the FOLLOW_ROTATION bit and
					// keeps the rest. When it is not locked but the shown floor is the located
					// one, FOLLOW_POSITION is added. Otherwise the map first switches to the
					// located floor.
					if ((mapView.getMode() & SailsMapView.FOLLOW_ROTATION) == SailsMapView.FOLLOW_ROTATION)
						mapView.setMode(mapView.getMode()
								& ~SailsMapView.FOLLOW_ROTATION);
					else
						mapView.setMode(mapView.getMode()
								| SailsMapView.FOLLOW_ROTATION);
				} else {
					mapView.setMode(mapView.getMode()
							| SailsMapView.FOLLOW_POSITION);

				}
			} else {
				onLockButtonClick(null);
			}
		}
	}

	public void onLockButtonClick(View v) {
		// The floor guess used depends on the active technology: Wi-Fi for index 0, BLE for index
		// 1.
		if (technologyIndex == 0) {
			lockToWifiFloor();
		} else if (technologyIndex == 1) {
			lockToBeaconFloor();
		}
	}

	public void onNorthButtonClick(View v) {
		if (!mapView.isCenterLocked()) {
			// Toggles between north-up and the last saved angle: at 35° a press saves 35 and turns
			// to 0, and the next press goes back to 35. This does nothing while the centre is
			// locked.
			if (mapView.getRotationAngle() == 0.0F) {
				mapView.setAnimatingToRotationAngle(savedNorthAngle);
			} else {
				savedNorthAngle = mapView.getRotationAngle();
				mapView.setAnimatingToRotationAngle(0.0F);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_experience: {
			if (cloudListDialog != null)
				cloudListDialog.searchText.setText("");

			// The current floor is saved and the map view removed before this activity ends. The
			// sample screen learns the technology from BuildMode: true for BLE, false for Wi-Fi.
			saveCurrentState();

			FrameLayout mapview = (FrameLayout) findViewById(R.id.mapView);
			mapview.removeAllViews();

			Intent intent = new Intent(getBaseContext(),
					SampleActivity.class);
			if (technologyIndex == 0) {
				intent.putExtra("BuildMode", false);
			} else if (technologyIndex == 1) {
				intent.putExtra("BuildMode", true);
			}

			finish();
			startActivity(intent);
			return true;
		}
		case R.id.menu_loadmappack:
			// Packages can only be opened in build mode, so locate mode only shows a hint.
			if (this.mode != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Go to Build Mode!");
				builder.setMessage("Open building package is only available in the build mode, please go to build mode first!");
				builder.setPositiveButton("OK", null);
				builder.show();
			} else {
				loadBuildingPackage();
			}
			return true;
		case R.id.menu_settings:
			if (Build.VERSION.SDK_INT < 11) {
				Toast.makeText(this,
						getString(R.string.settingfail), Toast.LENGTH_LONG)
						.show();
			} else {
				Intent intent = new Intent(getBaseContext(),
						SettingsActivity.class);
				startActivityForResult(intent, 7);
			}
			return true;
		case R.id.menu_loadcloudmap: {
			final SharedPreferences preferences = getSharedPreferences(
					"cloud_building", MODE_PRIVATE);
			// The "unsave" preference is set by every recording, placement and replacement.
			// Leaving a modified building needs confirmation first.
			boolean unsaved = preferences.getBoolean("unsave", false);
			if (unsaved) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle("Unsave")
						.setMessage(
								"The locating data of this building has been modified, are you sure to leave this project anyway?")
						.setNegativeButton("NO", null)
						.setPositiveButton("YES",
								new RetryActionClickListener(this));
				builder.show();
			} else {
				showCloudList(loginCallback);
			}
			return true;
		}
		case R.id.menu_beaconscanView: {
			Intent intent = new Intent(getBaseContext(),
					BeaconScanActivity.class);
			startActivity(intent);
			return true;
		}
		case R.id.menu_refreshjpgmap: {
			// The image reload also removes every recorded path on the floor and clears the
			// layers.
			mapView.mapImage.clearImage();
			mapView.loadFloorMap(mapView
					.getCurrentBrowseFloorName());
			geoUtils.floor.paths.clear();
			this.clearOverlays();
			return true;
		}
		case R.id.menu_refreshvectormap: {
			mapView.loadFloorMap(mapView
					.getCurrentBrowseFloorName());
			geoUtils.floor.paths.clear();
			this.clearOverlays();
			refreshLineOverlay();
			return true;
		}
		case R.id.menu_savecsv: {
			MenuItem pendingItem = optionsMenu
					.findItem(R.id.menu_savecsv);
			// Toggles whether leaving locate mode exports and mails loc.csv.
			if (pendingItem.isChecked()) {
				csvEnabled = false;
				pendingItem.setChecked(false);
			} else {
				csvEnabled = true;
				pendingItem.setChecked(true);
			}
			return true;
		}
		case R.id.menu_upload: {
			// Uploading starts by loading the cloud building list. The callback then goes on with
			// the save and upload steps.
			showUploadProgress();
			accountManager.loadBuildings(new LoadBuildingDataCallback(this));
			return true;
		}
		case R.id.menu_account:
			if (Build.VERSION.SDK_INT < 11) {
				Toast.makeText(this,
						getString(R.string.settingfail), Toast.LENGTH_LONG)
						.show();
			} else {
				Intent cloudSettings = new Intent(getBaseContext(),
						CloudSettingsActivity.class);
				startActivityForResult(cloudSettings, 2);
			}
			return true;
		case R.id.menu_aboutus: {
			// When about-us is disabled, the item falls out of the switch and the method still
			// reports it handled.
			if (BaseActivity.aboutUsDisabled)
				break;

			Intent intent = new Intent(getBaseContext(),
					AboutUsActivity.class);
			startActivity(intent);
			return true;
		}
		case R.id.menu_setmapnorth:
			setMapNorthDialog.show();
			return true;

		case R.id.menu_setmapscale: {
			AlertDialog.Builder alertMessage = new AlertDialog.Builder(this);
			alertMessage.setTitle("Input the distance of the black line in meter");
			// The entered distance, 10 m by default, calibrates the map scale through
			// DistanceCalibrationClickListener.
			final EditText input = new EditText(this);
			input.setText("10");
			input.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			alertMessage.setView(input);
			alertMessage.setPositiveButton("OK",
					new DistanceCalibrationClickListener(this, input));
			alertMessage.setNegativeButton("Cancel", new DismissClickListener(
					this));

			alertMessage.show();
			return true;
		}
		case R.id.menu_beaconscan:
			// Toggles the live scanner. The scanner is handed the building's own beacon lists, so
			// its seen sets can be compared with the markers drawn by refreshBeaconOverlay.
			if (wifiScanner != null) {
				stopBeaconScan();
			} else {
				optionsMenu.findItem(R.id.menu_beaconscan).setTitle(
						R.string.menu_stopscan);
				wifiScanner = new WifiBeaconScanner(this);
				wifiScanner.bleBeacons = geoUtils.building.bleBeacons;
				wifiScanner.wifiBeacons = geoUtils.building.wifiBeacons;
				refreshBeaconOverlay();
				wifiScanner
						.setListener(new MapUpdateListener(this));
			}
			return true;
		case R.id.menu_calgeofpcount: {
			// count the path points that are at least 2 m apart
			List cluster = new ArrayList();
			for (List track : geoUtils.floor.paths) {
				if (technologyIndex == 0 ? ((RankingContext) track.get(0)).technology != 0
						: technologyIndex == 1 && ((RankingContext) track.get(0)).technology != 1)
					continue;

				for (RankingContext rc : (List<RankingContext>) track) {
					int isOuter = 1;
					Iterator representatives = cluster.iterator();

					while (representatives.hasNext()) {
						RankingContext representative = (RankingContext) representatives
								.next();

						if (geoUtils.distanceInMeters(representative.latitude,
								representative.longitude, rc.latitude, rc.longitude) < 2.0F) {
							isOuter = 0;
							break;
						}
					}

					if (isOuter == 1)
						cluster.add(rc);
				}

			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("GeoPF Price Count");
			builder.setMessage(Integer.toString(cluster.size()));
			builder.setPositiveButton("OK", new DismissClickListener(this));
			builder.show();
			return true;
		}
		case R.id.menu_robustcheck: {
			// Each fingerprint point is matched against every point of the same technology on the
			// floor, itself included. Its robustness is how far the runner-up matches lie from the
			// best match.
			List clusters = new ArrayList();
			switch (technologyIndex) {
			case 0:
				for (List pathGroup : geoUtils.floor.paths) {
					if (((RankingContext) pathGroup.get(0)).technology == 0) {
						for (RankingContext samplePoint : (List<RankingContext>) pathGroup) {
							List clusterList = new ArrayList();
							List scoredClusters = new ArrayList();
							for (List pathGroup2 : geoUtils.floor.paths) {
								if (((RankingContext) pathGroup2.get(0)).technology == 0) {
									for (RankingContext pathPoint : (List<RankingContext>) pathGroup2) {
										ScoredCluster scored = pathPoint.scoreCluster(
												samplePoint.accessPoints,
												samplePoint.levels);
										if (scored.score != Double.MAX_VALUE) {
											// Inserting at the binary-search position keeps
											// clusterList sorted by ScoredCluster's natural order
											// as it grows. Points that return the score
											// Double.MAX_VALUE are left out.
											int listIndex = Collections
													.binarySearch(clusterList,
															scored);
											if (listIndex < 0) {
												listIndex = -listIndex - 1;
											}
											clusterList
													.add(listIndex,
															scored);
										}
									}
								}
							}

							// the five best matches
							for (int i = 0, listLen = 0; i < clusterList.size()
									&& listLen < 5; i++, listLen++)
								scoredClusters.add(clusterList.get(i));

							// At least two matches are needed. Robustness is the root mean square
							// distance of matches 2 to 5 from the first: matches 3 m and 4 m away
							// give sqrt((9 + 16) / 2) ≈ 3.54 m.
							if (scoredClusters.size() >= 2) {
								double sum;
								double refLongitude = ((ScoredCluster) scoredClusters
										.get(0)).longitude;
								double refLatitude = ((ScoredCluster) scoredClusters
										.get(0)).latitude;

								int i = 0;
								sum = 0.0;
								for (ScoredCluster position : (List<ScoredCluster>) scoredClusters) {
									if (i != 0)
										sum += Math.pow(
												geoUtils.distanceInMeters(refLatitude,
														refLongitude,
														position.latitude,
														position.longitude),
												2.0);

									i++;
								}

								double robustness = Math.sqrt(sum
										/ (scoredClusters.size() - 1));
								clusters.add(new double[] {
										samplePoint.longitude,
										samplePoint.latitude,
										robustness });
							}
						}
					}
				}

				break;
			case 1:
				for (List pathGroup : geoUtils.floor.paths) {
					if (((RankingContext) pathGroup.get(0)).technology == 1) {
						for (RankingContext samplePoint : (List<RankingContext>) pathGroup) {
							List clusterList = new ArrayList();
							List scoredClusters = new ArrayList();
							for (List pathGroup2 : geoUtils.floor.paths) {
								if (((RankingContext) pathGroup2.get(0)).technology == 1) {
									for (RankingContext pathPoint : (List<RankingContext>) pathGroup2) {
										ScoredCluster scored = pathPoint.matchBeacons(
												samplePoint.beacons,
												samplePoint.beaconRssi);
										if (scored.score != Double.MAX_VALUE) {
											int listIndex = Collections
													.binarySearch(clusterList,
															scored);
											if (listIndex < 0) {
												listIndex = -listIndex - 1;
											}
											clusterList
													.add(listIndex,
															scored);
										}
									}
								}
							}

							// the five best matches
							for (int i = 0, listLen = 0; i < clusterList.size()
									&& listLen < 5; i++, listLen++)
								scoredClusters.add(clusterList.get(i));

							// Same computation for BLE matches: the root mean square distance of
							// the runner-up matches from the best one.
							if (scoredClusters.size() >= 2) {
								double sum;
								double refLongitude = ((ScoredCluster) scoredClusters
										.get(0)).longitude;
								double refLatitude = ((ScoredCluster) scoredClusters
										.get(0)).latitude;

								int i = 0;
								sum = 0.0;
								for (ScoredCluster position : (List<ScoredCluster>) scoredClusters) {
									if (i != 0)
										sum += Math.pow(
												geoUtils.distanceInMeters(refLatitude,
														refLongitude,
														position.latitude,
														position.longitude),
												2.0);

									i++;
								}

								double robustness = Math.sqrt(sum
										/ (scoredClusters.size() - 1));
								clusters.add(new double[] {
										samplePoint.longitude,
										samplePoint.latitude,
										robustness });
							}
						}
					}
				}
				break;
			default:
				break;
			}

			// Weaker spots are drawn more opaque: below 3 m alpha 5, 3–6 alpha 10, 6–10 alpha 50,
			// 10–15 alpha 100, 15–20 alpha 150, 20–40 alpha 250, and 40 or more alpha 255. So 3.54
			// m gets alpha 10.
			Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAlpha(20);
			fillPaint.setColor(Color.RED);
			fillPaint.setStrokeWidth(5.0F);
			fillPaint.setStrokeJoin(Paint.Join.ROUND);

			Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(Color.GREEN);
			circlePaint.setAlpha(10);
			circlePaint.setStrokeWidth(5.0F);
			circlePaint.setStrokeJoin(Paint.Join.ROUND);
			this.robustOverlay.getItems().clear();
			for (double[] clusterInfo : (List<double[]>) clusters) {
				Paint newPaint = new Paint(fillPaint);
				if (clusterInfo[2] >= 0.0 && clusterInfo[2] < 3.0)
					newPaint.setAlpha(5);
				else if (clusterInfo[2] >= 3.0 && clusterInfo[2] < 6.0)
					newPaint.setAlpha(10);
				else if (clusterInfo[2] >= 6.0 && clusterInfo[2] < 10.0)
					newPaint.setAlpha(50);
				else if (clusterInfo[2] >= 10.0 && clusterInfo[2] < 15.0)
					newPaint.setAlpha(100);
				else if (clusterInfo[2] >= 15.0 && clusterInfo[2] < 20.0)
					newPaint.setAlpha(150);
				else if (clusterInfo[2] >= 20.0 && clusterInfo[2] < 40.0)
					newPaint.setAlpha(250);
				else if (clusterInfo[2] >= 40.0)
					newPaint.setAlpha(255);

				// Each circle sits on the sample point with a radius of 2 times the floor scale.
				CircleItem circle = new CircleItem(
						new GeoPoint(clusterInfo[1],
								clusterInfo[0]),
						(float) (2.0 * geoUtils.floor.scale), newPaint, circlePaint);
				this.robustOverlay.getItems().add(circle);
			}

			mapView.refreshOverlays();

			return true;
		}
		case R.id.menu_analysisweakzone: {
			List hotpoints = new ArrayList();
			switch (technologyIndex) {
			case 0: {
				// For each AP on the floor, the point with its strongest reading is found, matched
				// by id and SSID through the parallel levels list.
				for (AccessPoint ap : (List<AccessPoint>) geoUtils.floor.accessPoints) {
					double maxRssi = -Double.MAX_VALUE;
					RankingContext maxRc = null;
					for (List track : geoUtils.floor.paths) {
						if (((RankingContext) track.get(0)).technology == 0) {
							for (RankingContext rc : (List<RankingContext>) track) {
								Iterator rcAps = rc.accessPoints
										.iterator();
								int index = 0;
								while (rcAps.hasNext()) {
									AccessPoint rcAp = (AccessPoint) rcAps
											.next();
									if (ap.id == rcAp.id
											&& ap.ssid.equals(rcAp.ssid)) {
										double rssi = (Double) rc.levels.get(index);
										if (rssi > maxRssi) {
											maxRssi = rssi;
											maxRc = rc;
										}

										break;
									}

									index++;
								}
							}
						}
					}

					if (maxRc != null) {
						// free-space range until the signal falls to -90 dBm at 2.4 GHz, times 3
						double pow = Math.pow(10.0, (-90.0 - maxRssi) / 20.0);
						// This is wavelength/(4π) × 10^((maxRssi + 90)/20) × 3. At -50 dBm:
						// 0.125/(4π) ≈ 0.00995 m, divided by 0.01 gives 0.995 m, and ×3 gives
						// about 2.98 m.
						double radius = 3.0 * Math.pow(10.0, 8.0)
								/ (pow * (4 * Math.PI) * 2.4 * Math.pow(10.0, 9.0)) * 3.0;
						hotpoints.add(new double[] { maxRc.longitude, maxRc.latitude,
								radius });
					}
				}

				break;
			}
			case 1: {
				// The BLE counterpart: the strongest reading of each beacon, matched by btleId
				// through the parallel beaconRssi list.
				for (MapTarget beacon : (List<MapTarget>) geoUtils.floor.beacons) {
					double maxRssi = -Double.MAX_VALUE;
					RankingContext maxRc = null;
					for (List track : geoUtils.floor.paths) {
						if (((RankingContext) track.get(0)).technology == 1) {
							for (RankingContext rc : (List<RankingContext>) track) {
								Iterator rcBeacons = rc.beacons
										.iterator();
								int index = 0;
								while (rcBeacons.hasNext()) {
									MapTarget rcBeacon = (MapTarget) rcBeacons
											.next();
									if (beacon.btleId == rcBeacon.btleId) {
										double rssi = (Double) rc.beaconRssi.get(index);
										if (rssi > maxRssi) {
											maxRssi = rssi;
											maxRc = rc;
										}

										break;
									}

									index++;
								}
							}
						}
					}

					if (maxRc != null) {
						// free-space range until the signal falls to -90 dBm at 2.4 GHz, times 3
						double pow = Math.pow(10.0, (-90.0 - maxRssi) / 20.0);
						double radius = 3.0 * Math.pow(10.0, 8.0)
								/ (pow * (4 * Math.PI) * 2.4 * Math.pow(10.0, 9.0)) * 3.0;
						hotpoints.add(new double[] { maxRc.longitude, maxRc.latitude,
								radius });
					}
				}
				break;
			}
			default:
				break;
			}

			Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.GREEN);
			fillPaint.setAlpha(100);
			fillPaint.setStrokeWidth(5.0F);
			fillPaint.setStrokeJoin(Paint.Join.ROUND);

			Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(Color.GREEN);
			circlePaint.setAlpha(10);
			circlePaint.setStrokeWidth(5.0F);
			circlePaint.setStrokeJoin(Paint.Join.ROUND);
			this.weakZoneOverlay.getItems().clear();
			for (double[] hotpoint : (List<double[]>) hotpoints) {
				// The radius is converted to map units with the floor scale. The layer is cleared
				// before drawing, so each run replaces the last analysis.
				CircleItem circle = new CircleItem(
						new GeoPoint(hotpoint[1], hotpoint[0]),
						(float) (hotpoint[2] * geoUtils.floor.scale),
						fillPaint, circlePaint);
				this.weakZoneOverlay.getItems().add(circle);
			}
			mapView.refreshOverlays();
			return true;
		}
		case R.id.menu_apfilter: {
			Intent filterIntent = new Intent(getBaseContext(),
					APFilterActivity.class);
			// The filter screen learns through this extra whether the licence is valid.
			if (LicenseManager.getStatus(this) == 0) {
				filterIntent.putExtra("installationclient", "keyvalid");
			} else {
				filterIntent.putExtra("installationclient", "keyinvalid");
			}
			startActivity(filterIntent);
			return true;
		}
		case R.id.menu_savemeas: {
			// Needs activation and at least one measurement. The file picker opens in the building
			// directory when one is loaded, shows csv files only, and hands its choice to
			// onActivityResult under the same menu id.
			if (!checkActivation())
				break;
			if (measurements.size() == 0) {
				showToast("no measurement data", Toast.LENGTH_SHORT);
				return true;
			}
			Intent intent2 = new Intent(getBaseContext(),
					FileDialog.class);
			if (buildingDir != null) {
				intent2.putExtra("START_PATH", buildingDir);
			} else {
				intent2.putExtra("START_PATH", "/sdcard");
			}
			intent2.putExtra("CAN_SELECT_DIR", false);
			intent2.putExtra("FORMAT_FILTER",
					new String[] { "csv" });
			if (LicenseManager.valid)
				startActivityForResult(intent2, R.id.menu_savemeas);
			return true;
		}
		case R.id.menu_saveas:
			break;
		default:
			return (super.onOptionsItemSelected(item));
		}

		return true;
	}

	public boolean checkActivation() {
		// Any licence status other than 0 blocks the feature and shows the status message.
		if (LicenseManager.getStatus(this) != 0) {
			showToast("This function needs activation key, your activation status is: "
					+ LicenseManager.getStatusMessage(this), Toast.LENGTH_LONG);
			return false;
		}

		return true;
	}

	protected void loadPreferences() {
		// Without a valid licence, all settings go back to their defaults before being read.
		if (LicenseManager.getStatus(this) != 0) {
			this.resetPreferences();
		}

		// Get our preference values
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		soundEnabled = preferences
				.getBoolean("sound_checkbox_preference", false);
		final String volumeString = preferences.getString(
				"volume_preference", "10");
		// soundPlayer must already exist, which onResume makes sure of by creating it first. The
		// numeric settings are stored as text, so non-numeric text makes parseInt throw.
		soundPlayer.setVolume(Integer.parseInt(volumeString));
		waitingTime = Integer.parseInt(preferences.getString(
				"waiting_edittext_preference", "100"));
		sampleCount = Integer.parseInt(preferences.getString(
				"samples_edittext_preference", "2"));
		testCount = Integer.parseInt(preferences.getString(
				"testcount_edittext_preference", "2"));
		measurementPoints = Integer.parseInt(preferences.getString(
				"measurementpoints_edittext_preference", "5"));

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		tutorialShown = prefs.getBoolean("tutorial_is_shown", false);
	}

	void setWifiBand2Ghz() {
		// Sets wifi to 2.4Ghz through the hidden WifiManager API
		try {
			// setFrequencyBand is hidden, so it is looked up by reflection. Devices without it
			// only log the exception.
			Method methodSetFrequencyBand = wifiManager.getClass().getMethod(
					"setFrequencyBand", int.class, boolean.class);
			methodSetFrequencyBand.invoke(wifiManager, 2, false);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	void switchWifiBand() {
		try {
			Method getFrequencyBand = wifiManager.getClass().getMethod(
					"getFrequencyBand");
			// The current band is recorded and bandChanged set only when a change is made, so
			// onPause restores exactly what was replaced.
			Integer band = (Integer) getFrequencyBand.invoke(wifiManager, new Object[] {});
			if (band != 2) // wifi band is not 2Ghz
			{
				bandChanged = true;
				restoreBand = band;
				Method methodSetFrequencyBand = wifiManager
						.getClass().getMethod("setFrequencyBand", int.class,
								boolean.class);
				methodSetFrequencyBand.invoke(wifiManager, 2, false);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Everything started for this screen is released: the live scanner, the forced Wi-Fi band,
		// sound, any recording, the scan receiver, the locating engine and BLE scanning.
		if (wifiScanner != null) {
			wifiScanner.close();
			wifiScanner = null;
		}

		if (bandChanged) {
			bandChanged = false;
			try {
				Method methodSetFrequencyBand = wifiManager
						.getClass().getMethod("setFrequencyBand", int.class,
								boolean.class);
				methodSetFrequencyBand.invoke(wifiManager, restoreBand, false);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		soundPlayer.release();
		constructClickListener.stopRecording();

		if (this.receiverRegistered) {
			unregisterReceiver(wifiScanReceiver);
			this.receiverRegistered = false;
		}

		locationEngine.stopLocatingEngine();
		recorder.stopScanning();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Demo mode loads the local package after layout. Otherwise saved credentials open the
		// cloud building, and a missing login opens sign-in with request 1, only on a fresh start
		// so a recreated activity doesn't open it twice.
		if (demoMode) {
			this.mapView.post(new LoadBuildingRunnable(this));
		} else {
			// let user sign in first to access the cloud map service
			final SharedPreferences preferences = getSharedPreferences(
					"signin", MODE_PRIVATE);
			String username = preferences.getString("username", "");
			String password = preferences.getString("password", "");

			if (username.length() != 0 && password.length() != 0) {
				this.mapView.post(new OpenBuildingRunnable(this,
						username, password));
			} else {
				Intent intent = new Intent(getBaseContext(),
						SignInActivity.class);
				if (savedInstanceState == null) {
					startActivityForResult(intent, 1);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Below API 11 the first menu item is disabled.
		if (Build.VERSION.SDK_INT < 11)
			menu.getItem(0).setEnabled(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Recording needs the screen on and a fixed portrait orientation.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A new SoundPlayer is needed each time, because onPause releases the old one, and
		// loadPreferences sets its volume.
		soundPlayer = new SoundPlayer(this);

		loadPreferences();

		switchWifiBand();

		// Resuming re-enters whichever mode was active, so scanners and overlays are set up again
		// after onPause stopped them.
		if (mode == 1) {
			PreferenceManager.getDefaultSharedPreferences(this);
			if (!editMode)
				showOverlays = false;
			else
				showOverlays = true;
			enterLocateMode();
		} else {
			enterBuildMode();
		}

		filesDir = this.getFilesDir();
	}

	public void onStartHereButtonClick(View v) {
		SensorManager sensorMgr = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		boolean gyroscopeSensorExist = false;
		boolean compassSensorExist = false;
		List<Sensor> list = sensorMgr.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : list) {
			if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				gyroscopeSensorExist = true;
			}
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				compassSensorExist = true;
			}
		}

		// Recording needs both a gyroscope and a magnetometer. A missing sensor shows a matching
		// toast and nothing starts.
		if (!gyroscopeSensorExist || !compassSensorExist) {
			if (!gyroscopeSensorExist && compassSensorExist)
				Toast.makeText(this, "No Gyroscope! Can not construct!",
						Toast.LENGTH_SHORT).show();
			if (gyroscopeSensorExist && !compassSensorExist)
				Toast.makeText(this, "No Compass! Can not construct!",
						Toast.LENGTH_SHORT).show();
			if (!gyroscopeSensorExist && !compassSensorExist)
				Toast.makeText(this,
						"No Compass and Gyroscope! Can not construct!",
						Toast.LENGTH_SHORT).show();
			return;
		}

		mapView.centerMarkers();

		// The tutorial with its video opens only on the first start in this session. The flag
		// below stays set afterwards.
		if (!tutorialShown) {
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.tutorial, null);
			if (view != null) {
				Button calCompassButton = (Button) view
						.findViewById(R.id.calCompassButton);
				this.tutorialVideoView = (VideoView) view
						.findViewById(R.id.videoView);
				MediaController mediaController = new MediaController(this);
				tutorialVideoView.setMediaController(mediaController);
				tutorialVideoView.setVideoURI(Uri.parse("android.resource://"
						+ getPackageName() + "/" + R.raw.tutorial));
				tutorialVideoView.requestFocus();
				tutorialVideoView.setZOrderOnTop(true);
				calCompassButton.setOnClickListener(new StartTimerClickListener(this));
			}

			AlertDialog.Builder tutorialBuilder = new AlertDialog.Builder(this);
			tutorialBuilder.setTitle("How to build");
			tutorialBuilder.setPositiveButton("OK", new TutorialCheckListener(this, view));
			tutorialBuilder.setView(view);
			tutorialBuilder.show();
		}
		tutorialShown = true;
	}

	public void onTrashCanClick(View v) {
		// Confirms the number of selected paths. DeleteMarkersClickListener does the deletion.
		new AlertDialog.Builder(this)
				.setTitle(
						"Are you sure to delete " + selectedPaths.size()
								+ " fingerprint path(s)?")
				.setNegativeButton("No", null)
				.setPositiveButton("Yes", new DeleteMarkersClickListener(this)).show();
	}

	public void resetPreferences() {
		// Every default preference is erased, then the defaults from R.xml.preferences are written
		// again, with readAgain set so they are applied even though they were set before.
		SharedPreferences.Editor prefsEditor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		prefsEditor.clear();
		prefsEditor.commit();
		PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
	}
}
