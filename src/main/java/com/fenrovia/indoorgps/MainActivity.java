/*
 * Runs an indoor-positioning editor in two modes. In build mode the user adds floors, map images,
 * recorded fingerprint paths and WiFi or BLE beacons. In locate mode a WiFi scan receiver feeds
 * the location engine and measurements can be saved. The building model lives in geoUtils: each
 * edit changes it, then an overlay update method redraws the matching layer on mapView.
 * saveMapState writes the current floor, the building index files and the beacon list, in that
 * order, into currentPackageDir, which loadPackage and createNewPackage set. onCreate builds
 * views, dialogs and layers once; onResume re-enters the mode in appMode and onPause stops
 * scanning.
 */
package com.fenrovia.indoorgps;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lamerman.FileDialog;
import com.fenrovia.apfilter.APFilterActivity;
import com.fenrovia.apfilter.FilterConfig;
import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.RankingContext;
import com.fenrovia.engine.ScoredCluster;
import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.SailsMapView;
import com.fenrovia.engine.geo.model.MapPosition;
import com.fenrovia.engine.label.CircleItem;
import com.fenrovia.engine.label.Marker;
import com.fenrovia.engine.label.IconMarker;
import com.fenrovia.engine.label.PointChain;
import com.fenrovia.engine.label.PolylineItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fields such as geoUtils, locationEngine, wifiManager, trackLogger, measurements, selectedPaths
 * and the path, beacon, track, robustness and weak-zone overlays come from the superclass.
 * geoUtils holds the building, its floors, paths, beacons and access points, and nearly every
 * method here reads or edits it.
 */
public class MainActivity extends com.fenrovia.indoorgps.BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * child activity returned. The measurement save dialog uses R.id.menu_savemeas as its code
     * instead of one of these constants.
     */
    private static final int FILE_SAVE_CODE = 153796983;
    private static final int FILE_SELECT_CODE = 353796983;
    private static final int FILE_SELECT_CODE_IMAGE = 253796983;
    private static final int ACTIVITY_SELECT_QR = 3;
    private static final int ADD_BEACON_QR = 4;

    int dialogMode;

    /**
     * Created in onCreate and added into the R.id.mapView frame; every overlay layer of this
     * activity is registered on it there, so it is null until onCreate has run.
     */
    com.fenrovia.measure.MeasureOverlay mapView;

    /** 0 = build mode, 1 = locate mode. */
    int appMode = 0;

    /**
     * Non-null only while a beacon scan runs, which starts from the beacon-scan menu item.
     * stopBeaconScan, enterLocateMode and onPause close it and set it back to null. While it is
     * set, updateBeaconOverlay draws seen and unseen stars instead of type stars.
     */
    WifiBeaconScanner beaconScanner;

    /**
     * Gates every overlay refresh method: when false they clear their layer and draw nothing.
     * Locate mode clears it unless keepMarkers is set, and resetToBuildMode sets it again before
     * redrawing.
     */
    boolean markersVisible = true;
    boolean keepMarkers = false;
    boolean overlayActive;
    /**
     * Toggled by the save-CSV menu item. When set, enterLocateMode prepares a timestamped CSV file
     * beside the floor image, and resetToBuildMode writes a loc.csv header and offers the file by
     * e-mail on leaving locate mode.
     */
    boolean recordCsv = false;

    /** Time each scan location closed; index-aligned with the receiver's location lists. */
    List scanTimes = new ArrayList();

    /**
     * Smallest edge that loadMapImage keeps while it halves the decode sample size; onCreate sets
     * it to 500 on every API level.
     */
    int maxMapSize;
    /**
     * Set just before lockToWifiFloor changes the floor spinner selection by code, and only when
     * the selection actually changes.
     */
    boolean suppressSpinnerEvent = false;
    boolean mapChanged;
    boolean packageReady;
    /**
     * True once a new JPG has been picked or a photo taken. saveBuildingPackage then writes the
     * loaded image into the floor folder, points imageFile at it and clears the flag.
     */
    boolean pendingJpg = false;
    /**
     * Set by buildPathsFromScan. It makes saveBuildingPackage regenerate the floor AP list,
     * apIndex and fingerprint files, after which the flag is cleared.
     */
    boolean fingerprintsChanged = false;
    int waitingMillis;
    int samplesCount;
    int originalBand;
    /**
     * Cleared in onCreate when external storage is not in the mounted state.
     */
    boolean sdCardMounted = true;
    /** Locate-mode positions taken into the running measurement. */
    int measureCount;
    boolean positioningStarted;
    /** A building needs a floor before it can be used; set when the add-floor dialog is refused. */
    boolean floorRequired;
    boolean floorExists;
    boolean duplicateFloor;
    boolean skipAddFloor;
    boolean newFloorCreated;
    boolean mapPending;

    String currentLabel;

    /**
     * Time of the last back press that only showed the hint toast; onBackPressed exits on a second
     * press within 2000 ms of it.
     */
    long lastBackPressTime;

    /**
     * Registered for scan-result broadcasts only in locate mode. receiverRegistered records
     * whether it is registered, and resetToBuildMode and onPause unregister it only when that flag
     * is set.
     */
    MainWifiScanReceiver wifiScanReceiver;

    boolean hasLaunchAction = true;

    /**
     * True when the launching intent asked for START, LOAD or FEELMAP; onCreate then titles the
     * floor, map and north dialogs as numbered steps.
     */
    boolean launchedWithAction = false;

    /**
     * Labels for the floor-number spinner of the add-floor dialog, filled in onCreate for floor
     * indexes -10 through 100, so spinner position p holds the label of floor index p - 10.
     */
    private final ArrayList floorLabels = new ArrayList();
    /**
     * Map file picked in the file dialog or photo taken for the floor. onActivityResult sets it
     * from RESULT_PATH and, with a nonzero license status, may move it into the package folder.
     */
    File photoFile;
    private AlertDialog.Builder overwriteWarningBuilder;
    private AlertDialog.Builder buildingNameDialogBuilder;

    AlertDialog overwriteDialog;
    AlertDialog buildingNameDialog;

    TextView scanResultText;

    private AlertDialog.Builder selectPackageDialogBuilder;
    private AlertDialog selectPackageDialog;
    String [] packageNames;
    private boolean startNewBuilding = false;
    private boolean loadPackageOnStart = false;
    private boolean experienceMode = false;

    /**
     * xmlExporter writes per-floor XML in saveBuildingPackage; listXmlExporter writes the building
     * index, floor list, building AP list and beacon list. onCreate builds both from geoUtils.
     */
    private XmlExporter2 xmlExporter;
    private XmlExporter listXmlExporter;

    SoundPlayer soundPlayer;
    MainBlinkHandler recordingBlinker;

    List resultList = null;

    /**
     * beaconMarkers and fingerprintOverlay are separate layers from the beaconOverlay that
     * updateBeaconOverlay fills; resetToBuildMode empties fingerprintOverlay.
     */
    com.fenrovia.engine.label.OverlayLayer beaconMarkers = new com.fenrovia.engine.label.OverlayLayer();
    com.fenrovia.engine.label.OverlayLayer fingerprintOverlay = new com.fenrovia.engine.label.OverlayLayer();
    /**
     * Added to mapView in onCreate before every other layer of this activity.
     */
    private com.fenrovia.engine.label.OverlayLayer baseOverlay = new com.fenrovia.engine.label.OverlayLayer();

    private int floorIndexOffset = 1;
    int lastFloorIndex = 0;

    /**
     * Folder of the open building package, where saveMapState writes. It is null when no package
     * is open or when the last create or missing-folder load failed.
     */
    File currentPackageDir = null;

    public boolean soundEnabled = true;

    TrackRecorder lastMeasurement = null;

    /**
     * Rebuilt in enterLocateMode with one filter rule per building access point.
     */
    private FilterConfig currentApScan = new FilterConfig();
    FilterConfig apFilter = new FilterConfig();
    private boolean scanPending = false;

    ImageView heartImageView;

    /**
     * Folder picked or named for the next create or load. loadPackage and createNewPackage copy it
     * into currentPackageDir when they succeed.
     */
    File buildingPackageDir = null;
    /**
     * Parent folder of every named building package; showPackageChooser lists its subfolders.
     */
    File mapsDir = new File(MainActivity.rootDir);

    /**
     * With a nonzero license status, only a fixed folder under filesDir is used, and it is loaded
     * at once. Otherwise each subfolder of mapsDir is inserted where binarySearch says, keeping
     * sortedFiles in FileTimeComparator order, and its name goes in at the same index of
     * sortedNames. A folder that compares equal to one already listed gets pos >= 0 and is left
     * out. The chooser dialog opens with the first entry preselected.
     */
    private void showPackageChooser() {
        if (LicenseManager.getStatus(this) != 0) {
            buildingPackageDir = new File(filesDir, "SAILS");
            loadPackage();
        } else {
            File[] files = mapsDir.listFiles();
            ArrayList<File> sortedFiles = new ArrayList<File>();
            ArrayList<String> sortedNames = new ArrayList<String>();
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    int pos = Collections.binarySearch(sortedFiles, files[i], new FileTimeComparator(this));

                    if (pos < 0) {
                        sortedFiles.add(-pos - 1, files[i]);
                        sortedNames.add(-pos - 1, sortedFiles.get(-pos - 1).getName());
                    }
                }
            }

            // packageNames keeps the names in the order shown, so a chosen index maps back to its
            // folder name.
            packageNames = (String[]) sortedNames.toArray(new String[sortedFiles.size()]);

            // The dialog is rebuilt from the shared builder on every call, so the list reflects
            // the folders present now.
            selectPackageDialogBuilder.setSingleChoiceItems(packageNames, 0, null);

            selectPackageDialog = selectPackageDialogBuilder.create();
            selectPackageDialog.show();
        }
    }

    /**
     * Holds the recording state: its idle flag is false while a recording runs. isRecording,
     * updateStartHere, both mode switches and onPause read or stop it.
     */
    MainRecordButtonListener constructListener = new MainRecordButtonListener(this);

    /**
     * Closes the scanner and drops the reference, so updateBeaconOverlay goes back to type-based
     * icons, and resets the menu title. optionsMenu must already be set, which onCreateOptionsMenu
     * does.
     */
    final void stopBeaconScan() {
        if (beaconScanner != null) {

            beaconScanner.close();
            beaconScanner = null;

            optionsMenu.findItem(R.id.menu_beaconscan).setTitle(R.string.menu_beaconscan);
        }
    }

    /**
     * Beacon being placed. startBeaconPlacement sets it, onBeaconPlaceButton positions and stores
     * it, and onBeaconCancelButton drops it.
     */
    com.fenrovia.engine.MapTarget pendingBeacon = null;

    /**
     * Builds pendingBeacon at the current map center from the dialog's WiFi and/or BLE choice and
     * shows the placement panel. With neither choice the placement is cancelled. If the building
     * already has a beacon that the WiFi or BLE comparator matches, a warning appears, the map
     * animates to that beacon, and placement is cancelled.
     */
    void startBeaconPlacement(BeaconSelectorDialog dialog) {
        // -1 means not searched. A binarySearch result of 0 or more means the beacon is already
        // stored.
        int wifiFound = -1;
        int btleFound = -1;

        ((RelativeLayout) findViewById(R.id.relativeLayoutBeacon)).setVisibility(View.VISIBLE);

        pendingBeacon = new com.fenrovia.engine.MapTarget();

        // The beacon starts at the map center. onBeaconPlaceButton reads the center again, so the
        // user pans the map under the panel to position it.
        GeoPoint location = mapView.getMapViewPosition().getCenter();
        pendingBeacon.latitude = location.latitude;
        pendingBeacon.longitude = location.longitude;
        pendingBeacon.floor = geoUtils.floor;
        pendingBeacon.pushLink = dialog.getQrCode();
        pendingBeacon.pushName = dialog.getPushName();

        WifiNetwork wifiNetwork = dialog.getWifiEntry();
        BtleDevice btleDevice = dialog.getBtleEntry();

        // With neither radio chosen there is nothing to store, so placement ends right away.
        if (wifiNetwork == null && btleDevice == null) {
            onBeaconCancelButton(null);
        } else {
            // beacon type: 1 = WiFi, 2 = BLE, 3 = both
            if (wifiNetwork != null) {
                pendingBeacon.type = 1;
                pendingBeacon.wifiId = AccessPoint.macToLong(wifiNetwork.scanResult.BSSID);
                pendingBeacon.wifiMac = wifiNetwork.scanResult.BSSID;
                pendingBeacon.wifiSsid = wifiNetwork.scanResult.SSID;
                pendingBeacon.wifiPower = wifiNetwork.level;
            }
            if (btleDevice != null) {
                // A WiFi choice has already set type 1, so adding BLE makes it 3 (both); BLE alone
                // gives 2.
                if (pendingBeacon.type == 1) {
                    pendingBeacon.type = 3;
                } else {
                    pendingBeacon.type = 2;
                }
                pendingBeacon.btleId = AccessPoint.macToLong(btleDevice.address);
                pendingBeacon.btleMac = btleDevice.address;
                pendingBeacon.btleName = btleDevice.name;
                pendingBeacon.btlePower = btleDevice.currentRssi;

                // The iBeacon fields are kept only when the device reported an iBeacon prefix.
                if (btleDevice.prefixHex != null) {
                    pendingBeacon.iBeacon = new com.fenrovia.engine.IBeaconId(btleDevice.prefixHex, btleDevice.proximityUuid, btleDevice.major,
                            btleDevice.minor, btleDevice.txPower);
                }
            }

            if (pendingBeacon.type == 1 || pendingBeacon.type == 3) {
                // binarySearch requires wifiBeacons to be sorted by WifiBeaconComparator.
                // onBeaconPlaceButton keeps that order by inserting at the insertion point the
                // same search returns.
                wifiFound = Collections.binarySearch(geoUtils.building.wifiBeacons, pendingBeacon, new com.fenrovia.engine.WifiBeaconComparator());
            }

            if (pendingBeacon.type == 2 || pendingBeacon.type == 3) {
                // Same rule for bleBeacons with BleBeaconComparator; a type 3 beacon is searched
                // in both lists.
                btleFound = Collections.binarySearch(geoUtils.building.bleBeacons, pendingBeacon, new com.fenrovia.engine.BleBeaconComparator());
            }

            if (wifiFound >= 0 || btleFound >= 0) {
                new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(R.string.same_beacon_found).setPositiveButton(R.string.ok, null)
                        .show();

                com.fenrovia.engine.MapTarget beacon = null;

                // When both lists match, the WiFi match is the one the map moves to.
                if (wifiFound >= 0) {
                    beacon = (com.fenrovia.engine.MapTarget) geoUtils.building.wifiBeacons.get(wifiFound);
                } else {
                    beacon = (com.fenrovia.engine.MapTarget) geoUtils.building.bleBeacons.get(btleFound);
                }

                if (beacon != null) {
                    mapView.setAnimationMoveMapTo(new GeoPoint(beacon.latitude, beacon.longitude));
                }

                onBeaconCancelButton(null);
            }
        }
    }

    /**
     * Fills the WiFi status panel from one scan: the strongest level, green above -70 dBm, black
     * above -80 and red otherwise, plus AP counts. The panel fades in only when it is INVISIBLE.
     * Example: levels -65, -72 and -85 show -65 in green, a high count of 1 and, in the low-AP
     * field, the total count of 3.
     */
    void updateWifiInfo(List scanResults) {
        View wifiNote = findViewById(R.id.linearLayoutWiFiNote);
        int highAp = 0;
        int lowAp = 0;

        if (wifiNote.getVisibility() == View.INVISIBLE) {
            Animation show = AnimationUtils.loadAnimation(this, R.anim.wifishow);
            wifiNote.startAnimation(show);
            wifiNote.setVisibility(View.VISIBLE);
        }

        // Index 0 of the sorted list is read as the strongest result.
        List sortedResults = FilterConfig.sortBySignal(scanResults);

        TextView maxApText = (TextView) findViewById(R.id.textViewMaxAPPow);

        TextView dBmText = (TextView) findViewById(R.id.textViewdBm);

        TextView highApText = (TextView) findViewById(R.id.textViewHighAP);

        TextView lowApText = (TextView) findViewById(R.id.textViewLowAP);

        if (sortedResults.size() != 0) {
            int wifiLevel = ((ScanResult) sortedResults.get(0)).level;

            maxApText.setText(Integer.toString(wifiLevel));

            if (wifiLevel > -70) {
                maxApText.setTextColor(0xff0ea015);
                dBmText.setTextColor(0xff0ea015);
            } else if (wifiLevel > -80) {
                maxApText.setTextColor(Color.BLACK);
                dBmText.setTextColor(Color.BLACK);
            } else {
                maxApText.setTextColor(Color.RED);
                dBmText.setTextColor(Color.RED);
            }

            for (Iterator<ScanResult> iterator = sortedResults.iterator(); iterator.hasNext();) {
                ScanResult element = iterator.next();
                // Levels above -70 count as high; -70 itself counts as low.
                if (element.level > -70) {
                    ++highAp;
                } else {
                    ++lowAp;
                }
            }

            highApText.setText(Integer.toString(highAp));

            lowApText.setText(Integer.toString(sortedResults.size()));
        } else {
            // XX stands in the level field when the scan returned nothing.
            maxApText.setText("XX");
            maxApText.setTextColor(Color.BLACK);
            dBmText.setTextColor(Color.BLACK);

            highApText.setText("0");

            lowApText.setText("0");
        }
    }

    /**
     * Animates only on a real change: hiding requires the layout to be VISIBLE and showing
     * requires INVISIBLE, so a GONE layout is not shown by this method.
     */
    void setFloorSwitchVisible(boolean visible) {
        LinearLayout switchFloorLayout = (LinearLayout) this.findViewById(R.id.linearLayoutSwitchFloor);

        if (!visible && switchFloorLayout.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(this, R.anim.buttonhide);
            switchFloorLayout.startAnimation(hide);
            switchFloorLayout.setVisibility(View.INVISIBLE);
        } else if (visible && switchFloorLayout.getVisibility() == View.INVISIBLE) {
            Animation show = AnimationUtils.loadAnimation(this, R.anim.buttonshow);
            switchFloorLayout.startAnimation(show);
            switchFloorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void resetMeasureFlag(boolean recording) {
    }

    /**
     * Copies a raw resource to destPath by reading it fully into memory in 1 KB chunks and then
     * writing it in one go. With checkExists true an existing file is kept and false is returned.
     * copyDefaultAssets passes false, so the files are rewritten on every call. Returns true only
     * when the copy ends without an IOException.
     */
    private boolean copyRawResource(int resourceId, String destPath, boolean checkExists) {
        boolean success = false;
        int len;
        byte [] buffer = new byte[1024];

        File file = new File(destPath);

        if (checkExists == false || file.exists() == false) {
            InputStream is = this.getResources().openRawResource(resourceId);

            ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

            try {
                FileOutputStream fos = new FileOutputStream(file);

                do {
                    len = is.read(buffer, 0, buffer.length);

                    if (len < 0) {
                        break;
                    }

                    byteArrayStream.write(buffer, 0, len);
                } while(true);

                is.close();

                byteArrayStream.writeTo(fos);
                fos.close();

                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Maps a floor index to a spinner label: negatives become B labels, zero becomes Lobby and
     * positives become F labels, with single digits zero-padded. Examples: -12 gives B12, -3 gives
     * B03, 7 gives F07 and 15 gives F15.
     */
    private String floorLabel(int index) {
        String floorStr = null;

        if (index <= -10) {
            floorStr = "B" + Integer.toString(-index);
        } else if (index > -10 && index < 0) {
            floorStr = "B0" + Integer.toString(-index);
        } else if (index == 0) {
            floorStr = "Lobby";
        } else if (index < 10 && index > 0) {
            floorStr = "F0" + Integer.toString(index);
        } else if (index >= 10) {
            floorStr = "F" + Integer.toString(index);
        }

        return floorStr;
    }

    boolean isBusy = false;

    /**
     * Switches the bottom control between the start-here layout and the construct control. A
     * request to show start-here while a route is in view or a recording runs shows the construct
     * control instead. If the construct control is up, it is hidden first and
     * ButtonHideAnimationListener is attached to the hide animation. startHereVisible and
     * constructVisible record which of the two is up.
     */
    void updateStartHere(boolean visible) {
        if (visible && mapView.isRouteInView() || (visible && !constructListener.idle)) {
            setConstructVisible(true);

            return;
        } else if (!visible) {
            // Hiding start-here also hides the construct control, then falls through to hide
            // start-here itself.
            setConstructVisible(false);
        }

        if (startHereVisible != visible) {
            if (visible) {
                if (constructVisible) {
                    Animation hide = AnimationUtils.loadAnimation(this, R.anim.buttonhide);

                    controlLayout.startAnimation(hide);

                    controlLayout.setVisibility(View.INVISIBLE);

                    constructVisible = false;

                    // startHereVisible stays false in this branch; start-here is not shown here.
                    hide.setAnimationListener(new ButtonHideAnimationListener(this));
                } else {
                    Animation show = AnimationUtils.loadAnimation(this, R.anim.buttonshow);

                    startHereLayout.startAnimation(show);

                    startHereLayout.setVisibility(View.VISIBLE);

                    startHereVisible = true;
                }
            } else {
                Animation hide = AnimationUtils.loadAnimation(this, R.anim.buttonhide);

                startHereLayout.startAnimation(hide);

                startHereLayout.setVisibility(View.INVISIBLE);

                startHereVisible = false;
            }
        }
    }

    /**
     * Mirror of updateStartHere. Showing the construct control while start-here is up hides
     * start-here first and attaches MainButtonShowAnimationListener to that animation; otherwise
     * the control is animated in or out. Nothing happens when constructVisible already equals the
     * request.
     */
    private void setConstructVisible(boolean visible) {
        if (constructVisible != visible) {
            if (visible && startHereVisible) {
                Animation hide = AnimationUtils.loadAnimation(this, R.anim.buttonhide);

                startHereLayout.startAnimation(hide);

                startHereLayout.setVisibility(View.INVISIBLE);

                startHereVisible = false;

                hide.setAnimationListener(new MainButtonShowAnimationListener(this));
            } else {
                if (visible) {
                    Animation show = AnimationUtils.loadAnimation(this, R.anim.buttonshow);

                    controlLayout.startAnimation(show);

                    controlLayout.setVisibility(View.VISIBLE);

                    constructVisible = true;
                } else {
                    Animation hide = AnimationUtils.loadAnimation(this, R.anim.buttonhide);

                    controlLayout.startAnimation(hide);

                    controlLayout.setVisibility(View.INVISIBLE);

                    constructVisible = false;
                }
            }
        }
    }

    /**
     * Deletes children before the folder itself, since File.delete does not remove a non-empty
     * directory. The results of delete are not checked.
     */
    void deleteRecursive(File target) {
        File[] files;
        int len,i;

        if (target.isDirectory()) {
            files = target.listFiles();

            for (i = 0, len = files.length; i < len; ++i) {
                deleteRecursive(files[i]);
            }
        }

        target.delete();
    }

    /**
     * Per-run CSV in a record folder next to the floor image, set by enterLocateMode when
     * recordCsv is on, and null when the floor has no image.
     */
    File recordFile = null;

    final void showBeaconLayout() {
        if (pendingBeacon != null) {
            ((RelativeLayout)findViewById(R.id.relativeLayoutBeacon)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * When set, the next successful map, image or photo result first calls reloadBuilding to add
     * the pending floor. The flag is then cleared instead of dismissing the picture dialog, which
     * reloadBuilding has already dismissed.
     */
    boolean reloadOnResult = false;

    /**
     * Makes sure rootDir exists, then copies the bundled fet1f and render raw resources to their
     * paths, overwriting any earlier copy.
     */
    private void copyDefaultAssets() {
        File root = new File(rootDir);

        if (!root.exists() || !root.isDirectory()) {
            root.mkdirs();
        }

        copyRawResource(R.raw.fet1f, fet1fPath, false);
        copyRawResource(R.raw.render, renderPath, false);
    }

    /**
     * Returns the screen to build mode: lock button hidden, map mode 0, floor switch hidden,
     * start-here shown, markers on, and overlays redrawn with the point selection cleared. If
     * locate mode was active, it first writes and mails the CSV summary when recordCsv is on,
     * unregisters the scan receiver and stops the engine. Any running recording is then stopped
     * and the fingerprint and track layers are emptied.
     */
    final void resetToBuildMode() {
        findViewById(R.id.imageLockButton).setVisibility(View.GONE);

        mapView.setMode(0);

        setFloorSwitchVisible(false);

        updateStartHere(true);

        resetMeasureFlag(false);

        mapView.setMarkerOverlayEnabled(true);

        mapView.setLocatorMarkerVisible(false);

        constructButton.setEnabled(true);

        markersVisible = true;

        // Clearing the selection before the redraws below makes updateSelectedOverlay draw no
        // stars; markersVisible was set just above so the other layers draw.
        geoUtils.selectedPoints.clear();

        updateSelectedOverlay();

        updateCircleOverlay();

        updatePathOverlay();

        updateBeaconOverlay();

        // selectedPaths is kept across the switch, so the trash can returns if paths were still
        // selected.
        if (selectedPaths.size() == 0) {
            findViewById(R.id.imageButtonTrashCan).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.imageButtonTrashCan).setVisibility(View.VISIBLE);
        }

        // Must run before appMode is reset below; that value is what separates leaving locate mode
        // from a plain refresh in build mode.
        if (appMode == 1) {
            if (recordCsv) {
                // This local loc.csv under rootDir is separate from the recordFile field set in
                // enterLocateMode.
                File recordFile = new File(rootDir + "/loc.csv");
                // Each header line starts with three empty fields, so its text lands in the fourth
                // CSV column; mailBody carries the same lines without them.
                String output = ",,,BuildNGO Recording Data\r\n,,,Building:" + geoUtils.building.label + "\r\n";
                String mailBody = "BuildNGO Recording Data\r\n" + "Building:" + geoUtils.building.label + "\r\n";

                output += ",,,Floor:" + geoUtils.floor.name + "\r\n";
                mailBody += "Floor:" + geoUtils.floor.name + "\r\n";

                DateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                Calendar currentDateTime = Calendar.getInstance();
                currentDateTime.setTimeInMillis(System.currentTimeMillis());

                String timestamp = format1.format(currentDateTime.getTime());

                output += ",,,Date:" + timestamp + "\r\n";
                mailBody += "Date:" + timestamp + "\r\n";

                trackLogger.overwriteWithHeader(recordFile, output);

                // ACTION_SEND_MULTIPLE with an EXTRA_STREAM Uri list attaches the CSV and, when
                // the floor has one, its image. The chooser lets the user pick a mail app, and an
                // ActivityNotFoundException is reported in a toast.
                Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_SUBJECT, "Locating Data File Generated by BuildNGO");
                email.putExtra(Intent.EXTRA_TEXT, mailBody);

                Uri.fromFile(recordFile);

                ArrayList<Uri> uris = new ArrayList<Uri>();

                uris.add(Uri.fromFile(recordFile));

                if (geoUtils.floor.imageFile != null) {
                    uris.add(Uri.fromFile(geoUtils.floor.imageFile));
                }

                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the flag guards the call.
            if (receiverRegistered) {
                unregisterReceiver(wifiScanReceiver);
                receiverRegistered = false;
            }

            locationEngine.stopLocatingEngine();
        }

        appMode = 0;

        // stopRecording runs only while a recording is active.
        if (!constructListener.idle) {
            constructListener.stopRecording();
        }

        constructButton.setEnabled(true);

        fingerprintOverlay.getItems().clear();

        trackOverlay.getItems().clear();
    }

    /**
     * Switches to locate mode when WiFi is ready. It saves the map state, starts the location
     * engine, rebuilds currentApScan from the building's access points, clears measurements and
     * registers the scan receiver. If WiFi is not ready, the action bar navigation returns to item
     * 0 and appMode keeps its old value. In both cases the lock button and locator marker are
     * shown, any beacon scan stops and the robustness and weak-zone layers are emptied.
     */
    final void enterLocateMode() {
        if (recordCsv) {
            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Calendar currentDateTime = Calendar.getInstance();
            currentDateTime.setTimeInMillis(System.currentTimeMillis());

            String timestamp = format1.format(currentDateTime.getTime());

            // The record folder sits beside the floor image; mkdir just returns false when it
            // already exists. A floor without an image leaves recordFile null.
            if (geoUtils.floor.imageFile != null) {
                File dir = new File(geoUtils.floor.imageFile.getParentFile(), "/record/");
                dir.mkdir();
                recordFile = new File(dir, timestamp + ".csv");
            } else {
                recordFile = null;
            }
        }

        findViewById(R.id.imageLockButton).setVisibility(View.VISIBLE);

        trackLogger.clear();

        robustOverlay.getItems().clear();
        weakZoneOverlay.getItems().clear();

        mapView.setLocatorMarkerVisible(true);

        updateStartHere(false);

        findViewById(R.id.imageButtonTrashCan).setVisibility(View.INVISIBLE);

        resetMeasureFlag(true);

        if (beaconScanner != null) {
            stopBeaconScan();
        }

        // Marker overlays stay off in locate mode until the user returns to build mode.
        overlayActive = false;

        mapView.setMarkerOverlayEnabled(false);

        // Saving before the mode changes writes the build-mode edits and the current view position
        // into the package.
        saveMapState();

        // The construct button is enabled here only with license status 0; otherwise it keeps its
        // current state.
        if (LicenseManager.getStatus(this) == 0) {
            constructButton.setEnabled(true);
        }

        if (isWifiReady()) {
            PreferenceManager.getDefaultSharedPreferences(this);
            if (!keepMarkers) {
                markersVisible = false;
            }
            // appMode changes only after the WiFi check, so a refused switch leaves the mode as it
            // was.
            appMode = 1;
            // REC starts a measurement run in locate mode
            setConstructVisible(true);
            locationEngine.startLocatingEngine();
            selectedPaths.clear();
            updatePathOverlay();

            updateBeaconOverlay();

            mapView.refreshOverlays();

            if (!constructListener.idle) {
                constructListener.stopRecording();
            }

            // One rule per building access point, with the same addRule arguments
            // saveBuildingPackage uses for a floor's apIndex.
            currentApScan = new FilterConfig();

            for (Iterator<AccessPoint> iterator = geoUtils.building.accessPoints.iterator(); iterator.hasNext();) {
                AccessPoint element = iterator.next();

                currentApScan.addRule(element.id, element.ssid, null, 1);
            }

            // Measurements from an earlier locate session are dropped, so a later save holds only
            // this session.
            measurements.clear();

            // onActivityResult may have registered it already on the way back from the file dialog
            if (!receiverRegistered)
                registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // The flag is set even when registration was skipped, since the receiver is registered
            // either way at this point.
            receiverRegistered = true;
        } else {
            // Moves the action bar list back to its first entry, the build section, when WiFi is
            // not ready.
            getActionBar().setSelectedNavigationItem(0);
        }
    }

    /**
     * Dismisses each dialog this activity may be showing. Each is null-checked because
     * selectPackageDialog is created only when the package chooser first opens.
     */
    final void dismissDialogs() {
        if (addPictureDialog != null) {
            addPictureDialog.dismiss();
        }

        if (setFloorDialog != null) {
            setFloorDialog.dismiss();
        }

        if (buildingNameDialog != null) {
            buildingNameDialog.dismiss();
        }

        if (overwriteDialog != null) {
            overwriteDialog.dismiss();
        }

        if (selectPackageDialog != null) {
            selectPackageDialog.dismiss();
        }

        if (setMapNorthDialog!=null){
            setMapNorthDialog.dismiss();
        }
    }

    /**
     * Set when loadMapImage failed twice with OutOfMemoryError. saveBuildingPackage then keeps the
     * floor's JPG name in the index even though no image is loaded, and clears the flag.
     */
    private boolean outOfMemory = false;

    /**
     * Loads the floor image scaled down by a power of two. A bounds-only decode reads the size,
     * the scale doubles while both halved edges stay at least maxMapSize, and a second decode uses
     * that sample size. Example with 500: 4000 x 3000 goes to 2000 x 1500 (scale 2), then 1000 x
     * 750 (scale 4); the next halving gives 375, so decoding uses inSampleSize 4. An
     * OutOfMemoryError gets one retry with the same options.
     */
    void loadMapImage() {
        Bitmap mapImage = null;

        if (geoUtils.floor.imageFile != null) {
            // The view is reset before decoding, so if decoding fails, setImage receives null and
            // the map stays empty.
            mapView.getMapViewPosition().setCenter(new GeoPoint(0.0, 0.0));
            mapView.mapImage.clearImage();
            mapView.clearMap();

            try {
                BitmapFactory.Options o = new BitmapFactory.Options();

                // inJustDecodeBounds makes decodeStream fill outWidth and outHeight without
                // allocating pixels.
                o.inJustDecodeBounds = true;

                o.inSampleSize = 1;

                BitmapFactory.decodeStream(new FileInputStream(geoUtils.floor.imageFile), null, o);

                int width_tmp = o.outWidth;
                int height_tmp = o.outHeight;

                int scale = 1;

                // halve the sample size until the image would fall below the maximum map size
                while (true) {
                    if (width_tmp / 2 < maxMapSize || height_tmp / 2 < maxMapSize) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;

                try {
                    mapImage = BitmapFactory.decodeStream(new FileInputStream(geoUtils.floor.imageFile), null, o2);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();

                    try {
                        mapImage = BitmapFactory.decodeStream(new FileInputStream(geoUtils.floor.imageFile), null, o2);
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();

                        outOfMemory = true;

                        showToast("out of memory!", Toast.LENGTH_SHORT);
                    }
                }
            } catch (FileNotFoundException e) {
                showToast("JPG map file is not exist!", Toast.LENGTH_SHORT);

                e.printStackTrace();
            }

            if (mapImage == null) {
                showToast("Fail to load JPG file (ex. out of memory)!", Toast.LENGTH_SHORT);
            }

            mapView.setFloorName(geoUtils.floor.name);

            mapView.mapImage.setImage(mapImage);
        } else {
            mapView.setFloorName(geoUtils.floor.name);

            mapView.mapImage.clearImage();
        }

        // A floor with neither a vector map nor an image shows the bundled draft map and render
        // files.
        if (geoUtils.floor.mapFile == null && geoUtils.floor.imageFile == null) {
            mapView.setDraftMap(R.raw.map_draft, R.raw.render_draft);
        }
    }

    /**
     * Values for the floor being added. reloadBuilding passes them to addFloor, and the
     * FILE_SAVE_CODE result uses mapName as the name of the photo folder.
     */
    int floorNumber;
    String mapName;
    String floorName;

    /**
     * Adds the pending floor at the position addFloor returns, refreshes derived data and selects
     * the returned position in the spinner. Paths and beacons are redrawn and the old image is
     * cleared, so the new floor starts blank.
     */
    private void reloadBuilding() {
        int insertPosition = geoUtils.building.addFloor(floorNumber, mapName, floorName);

        addPictureDialog.dismiss();

        geoUtils.refreshData();

        floorAdapter.notifyDataSetChanged();

        floorSpinner.setSelection(insertPosition);

        updatePathOverlay();

        updateBeaconOverlay();

        mapView.mapImage.clearImage();
    }

    /**
     * With a valid WiFi floor guess, moves the floor spinner to that floor and turns on position
     * and rotation following. Spinner positions run one ahead of floor indexes, so floorIndex 2
     * selects position 3. Without a valid guess nothing changes.
     */
    final void lockToWifiFloor() {
        if (geoUtils.getWifiFloorGuess() != null && geoUtils.getWifiFloorGuess().valid) {
            if (geoUtils.getWifiFloorGuess().floorIndex + 1 != floorSpinner.getSelectedItemPosition()) {
                suppressSpinnerEvent = true;
                floorSpinner.setSelection(geoUtils.getWifiFloorGuess().floorIndex + 1);
            }
            // The following flags are OR-ed into the current mode, so other mode bits are kept.
            mapView.setMode(mapView.getMode() | SailsMapView.FOLLOW_POSITION | SailsMapView.FOLLOW_ROTATION);
        }
    }

    /**
     * Stores rotation, zoom and center in the current floor, then saves the package, index files
     * and beacon list. Does nothing when the building has no floors. A failed save is shown to the
     * user in a toast.
     */
    final void saveMapState() {
        // Nothing is stored or written when the building has no floors, since geoUtils.floor would
        // have nothing to describe.
        if (!geoUtils.building.floors.isEmpty()) {
            geoUtils.floor.rotation = this.mapView.getRotationAngle();
            geoUtils.floor.zoomLevel = this.mapView.getMapViewPosition().getZoomLevel();
            geoUtils.floor.centerLatitude = this.mapView.getMapViewPosition().getCenter().latitude;
            geoUtils.floor.centerLongitude = this.mapView.getMapViewPosition().getCenter().longitude;

            // The three writes run in this order; an exception from any one skips the rest and
            // shows a single toast.
            try {
                saveBuildingPackage(currentPackageDir);
                writeIndexFiles(currentPackageDir);
                saveBeaconList(currentPackageDir);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Error to save files!", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Saves the open package, if any, then replaces the building with an empty one named after
     * buildingPackageDir, writes its index and beacon files there, and rebinds the floor spinner.
     * currentPackageDir becomes buildingPackageDir on success and null on any exception, so later
     * saveMapState calls write to the new folder or not at all.
     */
    final void createNewPackage() {
        String message = "";
        boolean success = false;

        try {
            if (currentPackageDir != null) {
                saveBuildingPackage(currentPackageDir);
                writeIndexFiles(currentPackageDir);
                saveBeaconList(currentPackageDir);
            }

            // The floor reference is cleared before the building is replaced, so nothing still
            // points at the old building's floor.
            geoUtils.floor = null;
            geoUtils.building = null;
            geoUtils.building = new com.fenrovia.engine.IndoorMap("0", buildingPackageDir.getName());
            geoUtils.refreshData();

            writeIndexFiles(buildingPackageDir);
            saveBeaconList(buildingPackageDir);

            // A new adapter is needed because the spinner must wrap the new building's floorLabels
            // list rather than the old one.
            floorAdapter = new ArrayAdapter( this, android.R.layout.simple_spinner_item, geoUtils.building.floorLabels);
            floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            floorSpinner.setAdapter(floorAdapter);
            floorAdapter.notifyDataSetChanged();

            mapChanged = false;
            packageReady = true;
            success = true;
        } catch (Exception e) {
            success = false;

            e.printStackTrace();
        }

        if (success) {
            message = "New building package files success!";
            currentPackageDir = buildingPackageDir;
            geoUtils.setPackageDir(currentPackageDir);
        } else {
            message = "New building package files failed...";
            currentPackageDir = null;
        }

        showToast(message, Toast.LENGTH_LONG);
    }

    private boolean loadSucceeded = false;

    /**
     * Loads buildingPackageDir into geoUtils: building first, then fingerprints, then the first
     * floor is made current. A missing folder finishes the activity after a toast. Any exception
     * deletes buildingPackageDir completely and reopens the save dialog with its name;
     * currentPackageDir is then left as it was.
     */
    final void loadPackage() {
        loadSucceeded = true;

        try {
            if (buildingPackageDir.isDirectory() == false) {
                showToast("Please press 'START' to new a building project!",Toast.LENGTH_LONG);

                loadSucceeded = false;

                dismissDialogs();

                finish();
            } else {
                // Unless the current floor is named initial, it is saved to the open package
                // before the building is replaced.
                if (!geoUtils.floor.name.equals("initial")) {
                    saveBuildingPackage(currentPackageDir);
                    geoUtils.building = new com.fenrovia.engine.IndoorMap("0","Initialize");
                }
                geoUtils.building.editMode = false;
                geoUtils.loadBuilding(buildingPackageDir);
                geoUtils.loadFingerprints(buildingPackageDir);

                mapChanged = false;
                packageReady = true;

                // floors.get(0) throws for a package with no floors, which lands in the catch
                // below and starts the rebuild path.
                geoUtils.building.currentFloor = (com.fenrovia.engine.Floor) geoUtils.building.floors.get(0);
                geoUtils.refreshData();

                floorAdapter = new ArrayAdapter( this, android.R.layout.simple_spinner_item, geoUtils.building.floorLabels );
                floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                floorSpinner.setAdapter(floorAdapter);
                floorAdapter.notifyDataSetChanged();

                // Spinner position 1 is floor index 0; positions run one ahead of floor indexes,
                // as lockToWifiFloor also assumes.
                floorSpinner.setSelection(1);
            }
        } catch (Exception e) {
            // The rebuild path returns before currentPackageDir is touched.
            loadSucceeded = false;

            showToast("Data is broken or empty, please rebuild.",Toast.LENGTH_LONG);
            deleteRecursive(buildingPackageDir);
            this.buildingNameEdit.setText(buildingPackageDir.getName());
            buildingNameDialogBuilder.setView(buildingNameEdit);
            showSaveDialog();

            e.printStackTrace();

            return;
        }

        if (loadSucceeded) {
            currentPackageDir = buildingPackageDir;

            showToast("Load building package files success!",Toast.LENGTH_LONG);
            geoUtils.setPackageDir(currentPackageDir);
        } else {
            currentPackageDir = null;
        }
    }

    /**
     * With a nonzero license status the package is a fixed folder under filesDir: a new folder is
     * created and filled at once, and an existing one triggers the overwrite warning. With status
     * 0 the user names the building in buildingNameDialog, after mapsDir is created if needed.
     */
    private void showSaveDialog() {
        if(LicenseManager.getStatus(this)!=0){
            buildingPackageDir = new File(filesDir,"SAILS");
            if(!buildingPackageDir.isDirectory()){
                buildingPackageDir.mkdirs();
                createNewPackage();
            }else {
                overwriteDialog.show();
            }
        }else{
            if(!mapsDir.isDirectory()){
                mapsDir.mkdirs();
            }
            buildingNameDialog.show();
        }
    }

    /**
     * Decodes a raw resource at full size with sample size 1; updatePathOverlay calls it once per
     * path node.
     */
    public Bitmap decodeRawBitmap(Context context, int resourceId){
        Resources resources = context.getResources();
        return BitmapFactory.decodeStream(resources.openRawResource(resourceId),null,createSampleOptions(1));
    }

    public BitmapFactory.Options createSampleOptions(int inSampleSize){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize=inSampleSize;
        return options;
    }

    // handling picture file
    public String getPathFromUri(Uri uri){
        // Looks up the file path of a content Uri through the MediaStore DATA column of the first
        // row.
        String picturePath = null;
        String [] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri,filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
        cursor.moveToFirst();
        picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    private ArrayAdapter floorNumberAdapter;

    /**
     * Finds the path node nearest the tap within 20 dp, comparing squared pixel distances. At
     * density 2 the radius is 40 px, so a node 30 px right and 20 px down (900 + 400 = 1300 <
     * 1600) qualifies. In build mode the node's whole path is toggled in selectedPaths, followed
     * by the trash can and a count toast; in locate mode locationMarker jumps to the node. Nothing
     * happens when no node is in range or the floor has no paths list.
     */
    @Override
    public void onMapClick(int x, int y) {
        int radius = (int) ((20.0f * getResources().getDisplayMetrics().density) + 0.5f);
        int distance = 0;
        int bestDistance = Integer.MAX_VALUE;
        List targetPath = null;
        RankingContext targetPoint = null;

        if (geoUtils.floor.paths != null) {
            for (List paths : geoUtils.floor.paths) {
                for (int index = 0; index < paths.size(); ++index) {
                    RankingContext point = (RankingContext) paths.get(index);

                    Point position = new Point();

                    mapView.getProjection().toPixels(new GeoPoint(point.latitude, point.longitude), position);

                    distance = (position.x - x) * (position.x - x) + (position.y - y) * (position.y - y);

                    // bestDistance holds the smallest squared distance found so far, so the nearest
                    // point within the radius wins.
                    if (distance < radius * radius && bestDistance > distance) {
                        bestDistance = distance;
                        targetPath = paths;
                        targetPoint = point;
                    }
                }
            }

            if (targetPath != null) {
                if (appMode == 0) {
                    // Selection works per path: tapping any node of a path toggles the whole path.
                    if (selectedPaths.contains(targetPath)) {
                        selectedPaths.remove(targetPath);
                    } else {
                        selectedPaths.add(targetPath);
                    }

                    if (selectedPaths.size() == 0) {
                        findViewById(R.id.imageButtonTrashCan).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.imageButtonTrashCan).setVisibility(View.VISIBLE);
                    }

                    // One toast is reused, so repeated taps update its text instead of queueing
                    // new toasts.
                    if (selectionToast == null) {
                        selectionToast = Toast.makeText(this, Integer.toString(selectedPaths.size()) + " objects selected", Toast.LENGTH_SHORT);
                    } else {
                        selectionToast.setText(Integer.toString(selectedPaths.size()) + " objects selected");
                    }

                    selectionToast.show();
                } else if (appMode == 1) {
                    // snap to target point
                    locationMarker.setPosition(new GeoPoint(targetPoint.latitude, targetPoint.longitude));
                }

                updatePathOverlay();

                mapView.refreshOverlays();
            }
        }
    }

    /**
     * Last floor passed to setCurrentFloor. It is compared by reference, so the banner is redrawn
     * only when a different floor object arrives.
     */
    private com.fenrovia.engine.Floor currentFloor = null;

    /**
     * Updates the floor banner when the floor object changes. The building name is shown only with
     * license status 0, and the number, name or both follow type; an empty name hides the name
     * field. The banner animation is reset and reattached each time. A type other than 0, 1 or 2
     * leaves both text fields as they were.
     */
    public void setCurrentFloor(com.fenrovia.engine.Floor floorEntry, int type) {
        if (currentFloor != floorEntry) {
            currentFloor = floorEntry;

            TextView textViewBuildingName = (TextView) findViewById(R.id.textViewBuildingName);

            if (LicenseManager.getStatus(this)==0) {
                textViewBuildingName.setText(geoUtils.building.label);

                textViewBuildingName.setVisibility(View.VISIBLE);
            } else {
                textViewBuildingName.setVisibility(View.GONE);
            }

            TextView textViewFloorNum = (TextView) findViewById(R.id.textViewFloorNum);

            TextView textViewName = (TextView) findViewById(R.id.textViewFloorName);

            LinearLayout floorLinearLayout = (LinearLayout)findViewById(R.id.LinearLayoutFloorNotify);

            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.floorshow);

            fadeOut.reset();

            floorLinearLayout.clearAnimation();

            floorLinearLayout.setAnimation(fadeOut);

            // IndoorMap.floorLabel formats the floor number; it is a different method from this
            // class's floorLabel.
            String number = com.fenrovia.engine.IndoorMap.floorLabel(floorEntry.number);

            String name = floorEntry.description;

            // type: 0 = number only, 1 = name only, 2 = name and number
            if (type == 0) {
                textViewFloorNum.setText(number);

                textViewFloorNum.setVisibility(View.VISIBLE);

                textViewName.setVisibility(View.GONE);
            } else if (type == 1) {
                textViewName.setText(name);

                if (name.length() != 0) {
                    textViewName.setVisibility(View.VISIBLE);
                } else {
                    textViewName.setVisibility(View.GONE);
                }

                textViewFloorNum.setVisibility(View.GONE);
            } else if (type == 2) {
                textViewName.setText(name);

                if (name.length() != 0) {
                    textViewName.setVisibility(View.VISIBLE);
                } else {
                    textViewName.setVisibility(View.GONE);
                }

                textViewFloorNum.setText(number);

                textViewFloorNum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the building-level files into rootPath: index.xml, which names floorlist.xml and
     * buildingaplist.xml, then those two files. geoUtils.building.accessPoints is rebuilt first from every
     * floor's AP list.
     */
    public void writeIndexFiles(File rootPath) throws IOException {

        new String();

        // write site level index
        String siteId = rootPath.getName();

        // The building AP list is rebuilt from scratch. Each floor's APs are merged into it in the
        // sorted order binarySearch needs, and for an AP found on several floors the entry with
        // the higher maxRssi is kept. Example: an AP with maxRssi -70 on one floor and -55 on
        // another ends up as the -55 entry.
        geoUtils.building.accessPoints.clear();

        for (Iterator floor = geoUtils.building.floors.iterator(); floor.hasNext();) {
            List<AccessPoint> aplist = ((com.fenrovia.engine.Floor) floor.next()).accessPoints;

            for (Iterator<AccessPoint> it = aplist.iterator(); it.hasNext(); ) {
                AccessPoint place = it.next();
                int placeIndex = Collections.binarySearch(geoUtils.building.accessPoints, place);

                if (placeIndex < 0) {
                    geoUtils.building.accessPoints.add(-placeIndex - 1, place);
                }
                if ((placeIndex >= 0) && ((AccessPoint) geoUtils.building.accessPoints.get(placeIndex)).maxRssi < place.maxRssi) {
                    geoUtils.building.accessPoints.remove(placeIndex);
                    geoUtils.building.accessPoints.add(placeIndex, place);
                }
            }
        }

        // mkdir creates only the last folder level; the parent must already exist.
        if (!rootPath.isDirectory()) {
            rootPath.mkdir();
        }

        // The two file names passed here must match the files written below, which index.xml
        // refers to.
        String sitePlist = listXmlExporter.buildingXml(geoUtils.building.getMapId(),geoUtils.building.label, "floorlist.xml", "buildingaplist.xml");
        File wififile = new File(rootPath, "index.xml");

        // Each file is deleted and then opened for append, which amounts to a full rewrite.
        wififile.delete();

        FileOutputStream output = new FileOutputStream(wififile,true);
        output.write(sitePlist.getBytes());
        output.close();

        // write AP list of the site
        String siteAplist = listXmlExporter.wifiApListXml(siteId);
        File siteWifiFile = new File(rootPath, "buildingaplist.xml");
        siteWifiFile.delete();

        output = new FileOutputStream(siteWifiFile, true);
        output.write(siteAplist.getBytes());
        output.close();

        // write floor list of the site
        String floors = listXmlExporter.floorListXml(siteId);
        File plist = new File(rootPath, "floorlist.xml");
        plist.delete();

        output = new FileOutputStream(plist, true);
        output.write(floors.getBytes());
        output.close();
    }

    /**
     * Streams src to dst in 1 KB blocks; FileOutputStream creates or truncates dst. The loop ends
     * on the first read that returns 0 or less.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte [] buf = new byte[1024];

        int len;

        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }

    /**
     * Reuses one Toast, so a new message replaces the current text instead of queueing. Off the
     * main thread, the call is posted through runOnUiThread with ToastRunnable so the toast is
     * touched only on the UI thread.
     */
    public void showToast(String message, int duration) {
        if (com.fenrovia.engine.ThreadUtils.isMainThread()) {
            if (toast == null) {
                toast = Toast.makeText(this, message, duration);
            } else {
                toast.setText(message);
                toast.setDuration(duration);
            }
            toast.show();
        } else {
            runOnUiThread(new ToastRunnable(this,message,duration));
        }
    }

    /**
     * Opens BeaconViewDialog for the beacon on the current floor nearest the long press, within a
     * fixed 50 px rather than the density-scaled radius of onMapClick. WiFi and BLE lists are
     * merged first, skipping BLE entries already present, since a type 3 beacon is the same object
     * in both lists. beaconBarcodeText keeps the dialog's QR field so an ADD_BEACON_QR result can
     * fill it.
     */
    @Override
    public void onMapLongClick(int x, int y) {
        int radius = 50;
        int distance = 0;
        int bestDistance = Integer.MAX_VALUE;

        List<com.fenrovia.engine.MapTarget> beacons = new ArrayList<>(geoUtils.building.wifiBeacons);

        for(com.fenrovia.engine.MapTarget track:(List<com.fenrovia.engine.MapTarget>) geoUtils.building.bleBeacons){
            if(!beacons.contains(track)){
                beacons.add(track);
            }
        }

        com.fenrovia.engine.MapTarget target = null;

        for (com.fenrovia.engine.MapTarget beacon:beacons) {
            // Beacons are matched to the current floor by reference, not by floor number.
            if (beacon.floor == geoUtils.floor) {
                Point position = new Point();

                mapView.getProjection().toPixels(new GeoPoint(beacon.latitude, beacon.longitude), position);

                distance = (position.x - x) * (position.x - x) + (position.y - y) * (position.y - y);

                // radius * radius is 2500, compared against the squared pixel distance.
                if ((distance < radius * radius) && bestDistance > distance) {
                    bestDistance = distance;

                    target = beacon;
                }
            }
        }

        if (target != null) {
            // show beacon information
            BeaconViewDialog beaconView = new BeaconViewDialog(this);
            beaconView.beaconInfo = target;
            beaconView.show();
            beaconView.setListener(new MainBeaconActionListener(this,target));
            beaconBarcodeText = beaconView.qrCodeView;

            beaconBarcodeText.setOnClickListener(new QrCodeClickListener(this));
        }
    }
    TextView beaconBarcodeText;

    /**
     * Writes the current floor into rootDir under the floor's name. That includes its map XML with
     * companion files, its JPG when one is pending, the floor index.xml, and, when fingerprints
     * changed, the AP list and fingerprint files. Only geoUtils.floor is written; other floors keep
     * what was last saved for them. pendingJpg, outOfMemory and fingerprintsChanged are reset at
     * the end, so a second call with no new changes rewrites only the index.
     */
    public void saveBuildingPackage(File rootDir) throws IOException {

        // The floor folder and every file in it are named after geoUtils.floor.name, so a floor
        // with another name is written to another folder.
        String fileName = geoUtils.floor.name;

        new String();

        // create the floor package
        File floorDir = new File(rootDir, fileName);

        if (!floorDir.isDirectory()) {
            floorDir.mkdir();
        }

        String name = fileName + ".xml";
        String imageFile = fileName + ".jpg";

        // A vector map is copied in as the floor's XML, with render.xml, region.xml and path.xml
        // when they sit beside the source. compareTo skips a copy when source and target are the
        // same path. After the first save mapFile points at the copy, so later saves skip these
        // copies.
        if (geoUtils.floor.mapFile != null) {
            File src = geoUtils.floor.mapFile;

            File target = new File(floorDir, name);

            if (src.compareTo(target) != 0) {
                target.delete();
                copyFile(src, target);
            }

            File srcRender = new File(geoUtils.floor.mapFile.getParentFile(), "render.xml");
            File targetRender = new File(floorDir, "render.xml");

            if (srcRender.exists()) {
                if (srcRender.compareTo(targetRender) != 0) {
                    targetRender.delete();
                    copyFile(srcRender, targetRender);
                }
            }

            srcRender = new File(geoUtils.floor.mapFile.getParentFile(), "region.xml");
            targetRender = new File(floorDir, "region.xml");

            if (srcRender.exists()) {
                if (srcRender.compareTo(targetRender) != 0) {
                    targetRender.delete();
                    copyFile(srcRender, targetRender);
                }
            }

            srcRender = new File(geoUtils.floor.mapFile.getParentFile(), "path.xml");
            targetRender = new File(floorDir, "path.xml");

            if (srcRender.exists()) {
                if(srcRender.compareTo(targetRender) != 0) {
                    targetRender.delete();
                    copyFile(srcRender, targetRender);
                }
            }

            geoUtils.floor.mapFile = target;
        } else {
            // A null name tells toFloorXml that the floor has no vector map.
            name = null;
        }

        // With an image loaded, a pending JPG is written into the floor folder and becomes
        // imageFile; an image saved earlier keeps its file. With no image loaded, the JPG name
        // leaves the index unless the last load ran out of memory, in which case the name stays.
        if (mapView.mapImage.hasImage()) {

            if (pendingJpg) {
                File jpgFile = new File(floorDir, imageFile);
                mapView.mapImage.saveImage(jpgFile);
                geoUtils.floor.imageFile = jpgFile;
            }
        } else {
            if (!outOfMemory) {
                imageFile = null;
            }
        }

        pendingJpg = false;
        outOfMemory = false;

        // The floor index names the map, the image and the four AP and fingerprint files, whether
        // or not those files are regenerated below.
        String floorEntry = xmlExporter.toFloorXml(name, imageFile, "aplist.xml", "btaplist.xml", "rss.xml", "btrss.xml");
        File wifimapFile = new File(floorDir, "index.xml");

        wifimapFile.delete();
        FileOutputStream fos = new FileOutputStream(wifimapFile, true);
        fos.write(floorEntry.getBytes());

        fos.close();

        if (fingerprintsChanged) {
            // re-generate AP list
            int index = 0;
            // The floor AP list is rebuilt as the sorted union of the APs heard at every
            // fingerprint point, using AccessPoint's natural order.
            geoUtils.floor.accessPoints.clear();

            for (List path : geoUtils.floor.paths) {
                for (Iterator<RankingContext> iterator = path.iterator(); iterator.hasNext();) {
                    RankingContext points = iterator.next();

                    for (Iterator<AccessPoint> ap = points.accessPoints.iterator(); ap.hasNext();) {
                        AccessPoint entry = ap.next();
                        index = Collections.binarySearch(geoUtils.floor.accessPoints, entry);
                        if (index < 0) {
                            geoUtils.floor.accessPoints.add(-index - 1, entry);
                        }
                    }
                }
            }

            // recalculate the strongest level for each AP
            for (Iterator<AccessPoint> iterator = geoUtils.floor.accessPoints.iterator(); iterator.hasNext();) {
                AccessPoint entry = iterator.next();

                // maxRssi becomes the highest level the AP had at any point. A point's level for
                // an AP is at the same index in levels as the AP in accessPoints. Example: heard
                // at -60 at one point and -48 at another gives -48. An AP matched nowhere keeps
                // -Double.MAX_VALUE.
                double level = -Double.MAX_VALUE;

                for (Iterator<List<RankingContext>> pathSet = geoUtils.floor.paths.iterator(); pathSet.hasNext();) {
                    List<RankingContext> paths = pathSet.next();

                    for (Iterator<RankingContext> path = paths.iterator(); path.hasNext();) {
                        RankingContext points = path.next();
                        int ap = 0;

                        for (Iterator<AccessPoint> iterPoint = points.accessPoints.iterator(); iterPoint.hasNext();) {
                            AccessPoint ep = iterPoint.next();

                            if (entry.ssid.equals(ep.ssid) && entry.id == ep.id) {
                                if (((Double) points.levels.get(ap)).doubleValue() > level) {
                                    level = (Double) points.levels.get(ap);
                                }

                                // Only the first matching entry in a point counts.
                                break;
                            }

                            ++ap;
                        }

                    }
                }

                entry.maxRssi = level;
            }

            String wifiArray = xmlExporter.toWifiXml(geoUtils.floor);
            File wifiArrayFile = new File(floorDir, "aplist.xml");
            wifiArrayFile.delete();
            FileOutputStream fos2 = new FileOutputStream(wifiArrayFile, true);
            fos2.write(wifiArray.getBytes());
            fos2.close();

            // apIndex is rebuilt from the new list, so it matches the regenerated aplist.xml.
            geoUtils.floor.apIndex = new FilterConfig();

            for (Iterator<AccessPoint> iterator = geoUtils.floor.accessPoints.iterator(); iterator.hasNext();) {
                AccessPoint entry = iterator.next();

                geoUtils.floor.apIndex.addRule(entry.id, entry.ssid, null, 1);
            }

            // Fingerprint files are written under the rss name, which the floor index refers to as
            // rss.xml and btrss.xml.
            xmlExporter.writeWifiFingerprints(floorDir,"rss",geoUtils.floor);
        }
        fingerprintsChanged = false;
    }

    /**
     * Writes beaconlist.xml with every beacon of the building. Both lists go through a HashSet
     * first, so a beacon in both lists is written once, and the set's iteration order decides the
     * file order.
     */
    public void saveBeaconList(File rootDir) throws IOException {
        String rootName = new String();

        rootName = rootDir.getName();

        Set<com.fenrovia.engine.MapTarget> beacons = new HashSet<>();

        beacons.addAll(geoUtils.building.wifiBeacons);
        beacons.addAll(geoUtils.building.bleBeacons);

        ArrayList<com.fenrovia.engine.MapTarget> beaconList = new ArrayList<>(beacons);

        if (!rootDir.isDirectory()) {
            rootDir.mkdir();
        }

        String beaconXml = listXmlExporter.osmXml(rootName, beaconList);
        File beaconListFile = new File(rootDir, "beaconlist.xml");

        beaconListFile.delete();
        FileOutputStream output = new FileOutputStream(beaconListFile,true);

        output.write(beaconXml.getBytes());
        output.close();
    }

    /**
     * True while the construct listener is recording. getAppMode below returns appMode.
     */
    @Override
    public boolean isRecording() {
        return !constructListener.idle;
    }

    @Override
    public int getAppMode() {
        return appMode;
    }

    /**
     * Redraws beacon stars for the current floor into beaconOverlay. Without a beacon scan the
     * icon shows the type: WiFi, BLE, or the combined star for any other type. During a scan it
     * shows what the scanner has seen: combined for both radios, one type for one, and the empty
     * star for neither. The layer is cleared even when markers are hidden, but refreshOverlays
     * runs only when they are shown.
     */
    public void updateBeaconOverlay() {
        List beaconItems = beaconOverlay.getItems();

        beaconItems.clear();

        if (markersVisible) {
            // Merges the two lists without repeating a type 3 beacon, which is the same object in
            // both.
            List<com.fenrovia.engine.MapTarget> beaconLinks = new ArrayList<>(geoUtils.building.wifiBeacons);
            for(com.fenrovia.engine.MapTarget track:(List<com.fenrovia.engine.MapTarget>) geoUtils.building.bleBeacons){
                if(!beaconLinks.contains(track)){
                    beaconLinks.add(track);
                }
            }

            if (beaconScanner == null) {
                for (com.fenrovia.engine.MapTarget beacon:beaconLinks) {
                    if (beacon.floor == geoUtils.floor) {
                        Drawable starDrawable = getResources().getDrawable(R.drawable.starall);

                        if (beacon.type == 1) {
                            starDrawable = getResources().getDrawable(R.drawable.starwifi);
                        } else if (beacon.type == 2) {
                            starDrawable = getResources().getDrawable(R.drawable.starbtle);
                        }

                        beaconItems.add(new IconMarker(new GeoPoint(beacon.latitude, beacon.longitude),
                                IconMarker.centerBounds(starDrawable)));
                    }
                }
            } else {
                for (com.fenrovia.engine.MapTarget beacon:beaconLinks) {
                    if (beacon.floor == geoUtils.floor) {
                        Drawable starDrawable = getResources().getDrawable(R.drawable.starnone);

                        if (beaconScanner.wifiSeen.contains(beacon) && beaconScanner.bleSeen.contains(beacon)) {
                            starDrawable = getResources().getDrawable(R.drawable.starall);
                        } else if (beaconScanner.wifiSeen.contains(beacon)) {
                            starDrawable = getResources().getDrawable(R.drawable.starwifi);
                        } else if (beaconScanner.bleSeen.contains(beacon)) {
                            starDrawable = getResources().getDrawable(R.drawable.starbtle);
                        }

                        beaconItems.add(new IconMarker(new GeoPoint(beacon.latitude, beacon.longitude),
                                IconMarker.centerBounds(starDrawable)));
                    }
                }
            }
            mapView.refreshOverlays();
        }
    }

    /**
     * A red star marks geoUtils.selectedLatitude and selectedLongitude whenever any points are
     * selected, and each selected point gets a yellow star.
     */
    void updateSelectedOverlay() {
        List items = pointMarkers.getItems();
        items.clear();
        // With markers hidden the layer stays empty after the clear above.
        if (markersVisible) {
            if (geoUtils.selectedPoints.size() != 0) {
                items.add(new IconMarker(new GeoPoint(geoUtils.selectedLatitude, geoUtils.selectedLongitude), IconMarker.centerBounds(getResources().getDrawable(R.drawable.redstar))));
            }
            for (Iterator<com.fenrovia.engine.GeoPoint> iterator = geoUtils.selectedPoints.iterator(); iterator.hasNext();) {
                com.fenrovia.engine.GeoPoint points = iterator.next();
                items.add(new IconMarker(new GeoPoint(points.latitude, points.longitude), IconMarker.centerBounds(getResources().getDrawable(R.drawable.yellowstar))));
            }
        }
    }

    /**
     * Draws the last locate result: one circle icon per scored cluster and a WiFi star at the
     * result position. It does not call refreshOverlays itself.
     */
    void updateCircleOverlay() {
        List items = circleMarkers.getItems();

        items.clear();

        if (markersVisible) {
            if (geoUtils.locateResult != null) {
                for (ScoredCluster points:(List<ScoredCluster>) geoUtils.locateResult.items) {
                    items.add(new IconMarker(new GeoPoint(points.latitude, points.longitude),
                            IconMarker.centerBounds(getResources().getDrawable(R.drawable.circle2))));
                }

                items.add(new IconMarker(new GeoPoint(geoUtils.locateResult.latitude, geoUtils.locateResult.longitude),
                        IconMarker.centerBounds(getResources().getDrawable(R.drawable.starwifi))));
            }
        }
    }

    /**
     * Rebuilds the path layer for the current floor: one node marker per fingerprint point and a
     * polyline through them. The polyline is red and twice as wide when the path is in
     * selectedPaths, and gray otherwise. The last point uses node1 and the others node2. Every
     * marker of a path gets the distance between its first two points, or 0 for a one-point path.
     */
    void updatePathOverlay() {
        List pathItems = pathOverlay.getItems();

        pathItems.clear();

        if (markersVisible) {
            if (geoUtils.isAvailable() && geoUtils.floor != null && geoUtils.floor.paths != null) {
                // prepare paint
                Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
                pt.setStyle(Paint.Style.STROKE);
                pt.setColor(Color.GRAY);
                pt.setAlpha(100);
                pt.setStrokeWidth(5.0f);
                pt.setStrokeJoin(Paint.Join.ROUND);
                Paint ptRed = new Paint(Paint.ANTI_ALIAS_FLAG);
                ptRed.setStyle(Paint.Style.STROKE);
                ptRed.setColor(Color.RED);
                ptRed.setAlpha(100);
                ptRed.setStrokeWidth(10.0f);
                ptRed.setStrokeJoin(Paint.Join.ROUND);
                for (List paths:geoUtils.floor.paths) {
                    List pathPoints = new ArrayList<GeoPoint>();

                    // obtain the distance of the path
                    double distance = 0.0f;

                    if (paths.size() > 1) {
                        distance = GeoUtils.distance(((RankingContext) paths.get(0)).latitude, ((RankingContext) paths.get(0)).longitude,
                                ((RankingContext) paths.get(1)).latitude, ((RankingContext) paths.get(1)).longitude);
                    }

                    int position = 0;

                    for (Iterator<RankingContext> iterator = paths.iterator(); iterator.hasNext();) {
                        RankingContext points = iterator.next();

                        int icon;

                        if (position == (paths.size() - 1)) {
                            icon = R.drawable.node1;
                        } else {
                            icon = R.drawable.node2;
                        }

                        Marker nodeMarker = new Marker(new GeoPoint(points.latitude, points.longitude), decodeRawBitmap(this, icon));

                        nodeMarker.setMapDistance((float) distance);

                        pathItems.add(nodeMarker);

                        pathPoints.add(new GeoPoint(points.latitude, points.longitude));

                        ++position;
                    }

                    PointChain pointPath = new PointChain(pathPoints);

                    PolylineItem pathItem;

                    // selectedPaths holds the path lists themselves, which onMapClick adds and
                    // removes.
                    if (selectedPaths.contains(paths)) {
                        pathItem = new PolylineItem(pointPath, ptRed);
                    } else {
                        pathItem = new PolylineItem(pointPath, pt);
                    }

                    pathItem.setPointChain(pointPath);

                    pathItems.add(pathItem);
                }

                mapView.refreshOverlays();
            }
        }
    }

    /**
     * Turns one recorded walk into a new fingerprint path. Points are spread evenly in time from
     * startPoint to endPoint, and each point takes the scan nearest to it in time. scanTimes,
     * locationScans, averages and disturbedFlags are read by the same index, so they must stay the
     * same length. Sets fingerprintsChanged so the next saveBuildingPackage rewrites the AP list
     * and fingerprint files.
     */
    void buildPathsFromScan() {
        // Setting the flag first means even a walk that adds no path causes a full AP and
        // fingerprint rewrite on the next save.
        fingerprintsChanged = true;

        if (wifiScanReceiver.getCompletedLocations() - 1 == 0) {
        }

        // interpolate locations from start point to end point
        double longitude = startPoint.longitude;
        double latitude = startPoint.latitude;
        double longitude_end = endPoint.longitude;
        double latitude_end = endPoint.latitude;

        // Straight-line length of the walk, passed to rank for every point of it.
        double distance = (float) GeoUtils.distance(latitude, longitude, latitude_end, longitude_end);

        List measurementResult = new ArrayList();

        // scanTimes must hold at least one entry, or get(0) throws.
        long firstScanTimeMillis = (Long) scanTimes.get(0);

        if (((Long) scanTimes.get(scanTimes.size() - 1)).longValue() - firstScanTimeMillis == 0L) {
        }

        // total is the count of 2 s steps, and points sit at fractions 0, 1/total, 2/total and so
        // on along the line. Example: scans from t to t + 10000 ms give total 5 and points at t
        // through t + 8000 with fractions 0 to 0.8; the loop stops once the time reaches the last
        // scan. A walk shorter than 2000 ms gives total 0 and adds no path.
        long currentScanTimeMillis = (Long) scanTimes.get(0);
        long lastScanTimeMillis = (Long) scanTimes.get(scanTimes.size() - 1);

        // one point every 2 seconds
        int total = (int) (lastScanTimeMillis - currentScanTimeMillis) / 2000;

        if (total != 0) {
            int count = 0;

            while (currentScanTimeMillis < lastScanTimeMillis) {
                int minIndex = Integer.MAX_VALUE;
                long diffMillis = Long.MAX_VALUE;

                // Picks the scan whose close time is nearest the current step. On a tie the
                // earlier index wins because the comparison is strict.
                for (int index = 0; index < scanTimes.size(); ++index) {
                    if (Math.abs(((Long) scanTimes.get(index)).longValue() - currentScanTimeMillis) < diffMillis) {
                        diffMillis = Math.abs(((Long) scanTimes.get(index)).longValue() - currentScanTimeMillis);
                        minIndex = index;
                    }
                }

                // Position interpolated linearly in longitude and latitude between startPoint and
                // endPoint.
                RankingContext newPoint = new RankingContext(longitude + ((double) count / total) * (longitude_end - longitude), latitude + ((double) count / total)
                        * (latitude_end - latitude));

                // Each location holds a list of scan rounds. Each round becomes its own
                // RankingContext at the same position, with its APs registered in geoUtils and
                // their levels stored in the same order.
                List apList = (List) wifiScanReceiver.locationScans.get(minIndex);
                List scanList = new ArrayList();

                // create scan list
                for (List scanResults : (List<List>) apList) {
                    RankingContext rank = new RankingContext(longitude + ((double) count / total) * (longitude_end - longitude), latitude + ((double) count / total)
                            * (latitude_end - latitude));

                    scanList.add(rank);
                    for (ScanResult result : (List<ScanResult>) scanResults) {
                        AccessPoint newAp = geoUtils.registerAccessPoint(new AccessPoint(AccessPoint.macToLong(result.BSSID), result.SSID));

                        rank.accessPoints.add(newAp);
                        rank.levels.add(Double.valueOf(result.level));
                    }
                }

                // rank builds the stored point from the scan rounds, the walk length, and the
                // average and disturbed flag kept for the chosen scan index.
                measurementResult.add(newPoint.rank(newPoint, scanList, distance, ((Float) wifiScanReceiver.averages.get(minIndex)).floatValue(),
                        ((Boolean) wifiScanReceiver.disturbedFlags.get(minIndex)).booleanValue()));

                currentScanTimeMillis = 2000L + currentScanTimeMillis;
                ++count;
            }

            // The whole walk becomes one new path on the current floor.
            geoUtils.floor.paths.add(measurementResult);

            new ArrayList();

            updatePathOverlay();
        }
    }

    /**
     * Returns false and shows the license status message when the status is nonzero.
     */
    public boolean checkActivation() {
        boolean result = true;
        if (LicenseManager.getStatus(this)!=0) {
            showToast("This function needs activation key, your activation status is: "+LicenseManager.getStatusMessage(this), Toast.LENGTH_LONG);
            result = false;
        }
        return result;
    }

    /**
     * Reads sound, volume and measurement settings. A nonzero license status first wipes the
     * default preferences and restores the XML defaults, so only default values are read then.
     * Numeric settings are stored as strings and parsed, so a non-numeric entry throws
     * NumberFormatException. tutorialShown comes from the activity's own private preferences.
     */
    protected void loadPreferences() {
        if (LicenseManager.getStatus(this)!=0) {
            resetPreferences();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        soundEnabled = sharedPreferences.getBoolean("sound_checkbox_preference", false);
        String volume = sharedPreferences.getString("volume_preference", "10");
        soundPlayer.setVolume(Integer.parseInt(volume));

        waitingMillis = Integer.parseInt(sharedPreferences.getString("waiting_edittext_preference", "100"));
        samplesCount = Integer.parseInt(sharedPreferences.getString("samples_edittext_preference", "2"));
        testCount = Integer.parseInt(sharedPreferences.getString("testcount_edittext_preference", "2"));
        measurementPoints = Integer.parseInt(sharedPreferences.getString("measurementpoints_edittext_preference", "5"));
        SharedPreferences pfs = this.getPreferences(MODE_PRIVATE);
        tutorialShown = pfs.getBoolean("tutorial_is_shown", false);
    }

    // switch the WiFi frequency band through the hidden WifiManager API
    void setWifiBand(){
        // Reflection reaches a WifiManager method outside the public API; a failure is only logged
        // and the band stays as it was.
        Method setFrequencyBand = null;
        try {
            setFrequencyBand = wifiManager.getClass().getMethod("setFrequencyBand", int.class, boolean.class);
            setFrequencyBand.invoke(wifiManager, 2, false);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current band through the same hidden API. When it is not 2, it keeps it in
     * originalBand, sets bandChanged and switches to 2, and onPause uses those two fields to
     * switch back. If getFrequencyBand is missing, nothing changes.
     */
    void saveWifiBand() {
        Method setFrequencyBand = null;
        Method getFrequencyBand = null;
        int currentBand;
        try {
            getFrequencyBand = wifiManager.getClass().getMethod("getFrequencyBand");
            currentBand = (Integer)getFrequencyBand.invoke(wifiManager);

            if (currentBand!=2)
            {
                bandChanged = true;
                originalBand = currentBand;
                setFrequencyBand = wifiManager.getClass().getMethod("setFrequencyBand", int.class, boolean.class);
                setFrequencyBand.invoke(wifiManager, 2, false);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every default preference and reapplies R.xml.preferences; readAgain true makes
     * setDefaultValues apply them even if they were applied before.
     */
    public void resetPreferences(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.clear();
        editor.commit();
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
    }

    /**
     * Handles each child-activity result by request code: a picked vector map, a gallery image, a
     * taken photo, a CSV target for measurements, and two QR scans. The three map cases first add
     * a pending floor when reloadOnResult is set, then set the floor's map or image file and
     * reload the view.
     */
    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if(requestCode == FILE_SELECT_CODE) {
            if (resultCode == Activity.RESULT_OK){
                if(reloadOnResult){
                    reloadBuilding();
                }

                if (requestCode == 0) {
                    System.out.println("Saving...");
                } else if (requestCode == 0) {
                    System.out.println("Loading...");
                }

                // A vector map replaces any image: mapFile is set and imageFile cleared.
                photoFile = new File(data.getStringExtra("RESULT_PATH"));
                geoUtils.floor.mapFile = photoFile;
                geoUtils.floor.mapFile = photoFile;
                geoUtils.floor.imageFile = null;
                if(!reloadOnResult){
                    addPictureDialog.dismiss();
                }else{
                    reloadOnResult = false;
                }

                this.loadMapImage();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.getLogger(MainActivity.class.getName()).log(Level.WARNING, "file not selected");
            }
        }else if(requestCode ==FILE_SELECT_CODE_IMAGE){
            if(resultCode== Activity.RESULT_OK){
                if(reloadOnResult){
                    reloadBuilding();
                }

                Uri u = data.getData();

                // pendingJpg makes the next save write the picked image into the package folder.
                pendingJpg = true;

                mapView.mapImage.clearImage();

                geoUtils.floor.imageFile = new File(getPathFromUri(u));

                geoUtils.floor.imageFile = new File(getPathFromUri(u));

                // A picked image replaces any vector map for this floor.
                geoUtils.floor.mapFile = null;

                geoUtils.floor.mapFile = null;

                if(!reloadOnResult) {
                    addPictureDialog.dismiss();
                }else{
                    reloadOnResult = false;
                }

                addPictureDialog.dismiss();

                loadMapImage();

                // The view is centered on the new image at zoom 15 with rotation 0, since the
                // previous floor's position does not fit the new image.
                mapView.getMapViewPosition().setMapPosition(new MapPosition(mapView.mapImage.getCenter(), (byte) 15));

                mapView.setRotationAngle(0.0f);
            }
        }else if(requestCode== FILE_SAVE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if(reloadOnResult){
                    reloadBuilding();
                }

                // With a nonzero license status the photo moves into a folder named mapName in the
                // open package: it is copied, and the original is deleted only after a successful
                // copy. A failed copy keeps photoFile at the original.
                if(LicenseManager.getStatus(this)!=0) {
                    File photoSaveDir = new File(currentPackageDir,mapName);
                    if(!photoSaveDir.isDirectory()){
                        photoSaveDir.mkdir();
                    }
                    File destFile = new File(photoSaveDir, photoFile.getName());
                    boolean success = true;

                    if(photoFile.compareTo(destFile)!=0) {
                        destFile.delete();

                        try {
                            copyFile(photoFile, destFile);
                        } catch (IOException e) {
                            e.printStackTrace();

                            showToast("Load photo fail, please lower camera pixel setting.", Toast.LENGTH_LONG);

                            success = false;
                        }
                    }

                    if(success) {
                        photoFile.delete();

                        photoFile = destFile;
                    }
                }

                pendingJpg = true;

                geoUtils.floor.imageFile = photoFile;

                geoUtils.floor.imageFile = photoFile;

                if(!reloadOnResult) {
                    addPictureDialog.dismiss();
                }else{
                    reloadOnResult = false;
                }

                loadMapImage();

                mapView.getMapViewPosition().setMapPosition(new MapPosition(mapView.mapImage.getCenter(), (byte) 15));

                mapView.setRotationAngle(0.0f);
            }
        } else if (requestCode == R.id.menu_savemeas) {
            if (resultCode == Activity.RESULT_OK) {
                String fileName = data.getStringExtra("RESULT_PATH");
                // Only the text after the last dot is checked. Example: name.CSV is kept, name.txt
                // becomes name.txt.csv and name becomes name.csv.
                String [] segments = fileName.split("\\.");

                if(!segments[segments.length-1].equalsIgnoreCase("csv")){
                    fileName = fileName + ".csv";
                }

                try {
                    StringBuilder sb = new StringBuilder();

                    for (Iterator<TrackRecorder> iterator = measurements.iterator(); iterator.hasNext();) {
                        TrackRecorder result = iterator.next();

                        sb.append(result.toCsv());
                    }

                    // The file is opened for append, so choosing an existing file adds the rows
                    // after its content.
                    FileOutputStream fos = new FileOutputStream(fileName, true);

                    try {
                        fos.write(sb.toString().getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Error to save files!", Toast.LENGTH_LONG);
                }

            }

            // onActivityResult runs before onResume. The receiver that onPause removed is
            // registered here and a scan is started, whatever the result code. enterLocateMode
            // then finds receiverRegistered set and does not register it again.
            if (appMode == 1 && wifiManager != null) {
                registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                receiverRegistered = true;

                wifiManager.startScan();
            }
        }else if (requestCode == ACTIVITY_SELECT_QR) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                data.getStringExtra("SCAN_RESULT_FORMAT");

                scanResultText.setText(contents);
            }
        } else if (requestCode == ADD_BEACON_QR) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                data.getStringExtra("SCAN_RESULT_FORMAT");

                beaconBarcodeText.setText(contents);
            }
        }
    }

    /**
     * Exits only on a second press within 2000 ms: the map state is saved and dialogs are
     * dismissed before finishing. The first press shows a hint and records its time.
     */
    @Override
    public void onBackPressed() {
        if(System.currentTimeMillis() - lastBackPressTime < 2000){
            saveMapState();
            this.dismissDialogs();
            finish();
            super.onBackPressed();
        }else{
            showToast("press 'back' button again to back main menu.",Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Hides the placement panel and drops the beacon; startBeaconPlacement also calls it with a
     * null view.
     */
    public void onBeaconCancelButton(View view) {
        ((RelativeLayout)findViewById(R.id.relativeLayoutBeacon)).setVisibility(View.GONE);

        pendingBeacon = null;
    }

    /**
     * Stores pendingBeacon at the current map center into wifiBeacons, bleBeacons or both by type,
     * each at its sorted insertion point so later comparator searches stay valid. An entry that
     * already matches is not added again. A newly stored BLE beacon is also set on every zone of
     * its floor that covers its position.
     */
    public void onBeaconPlaceButton(View view) {
        ((RelativeLayout)findViewById(R.id.relativeLayoutBeacon)).setVisibility(View.GONE);

        if (pendingBeacon != null) {
            GeoPoint location = mapView.getMapViewPosition().getCenter();
            pendingBeacon.latitude = location.latitude;
            pendingBeacon.longitude = location.longitude;

            if (pendingBeacon.type == 1 || pendingBeacon.type == 3) {
                int index = Collections.binarySearch(geoUtils.building.wifiBeacons, pendingBeacon, new com.fenrovia.engine.WifiBeaconComparator());

                if (index < 0) {
                    geoUtils.building.wifiBeacons.add(-index - 1, pendingBeacon);
                }
            }

            if (pendingBeacon.type == 2 || pendingBeacon.type == 3) {
                int index = Collections.binarySearch(geoUtils.building.bleBeacons, pendingBeacon, new com.fenrovia.engine.BleBeaconComparator());

                if (index < 0) {
                    geoUtils.building.bleBeacons.add(-index - 1, pendingBeacon);

                    List nodes = locationEngine.getZones(pendingBeacon.floor.name);

                    for (Iterator<com.fenrovia.engine.Region> iterator = nodes.iterator(); iterator.hasNext();) {
                        com.fenrovia.engine.Region element = iterator.next();

                        // A zone that covers the position gets this beacon, replacing any beacon
                        // it had.
                        if (element.covers(pendingBeacon.latitude, pendingBeacon.longitude)) {
                            element.beacon = pendingBeacon;
                        }
                    }
                }
            }
        }

        // The beacon is dropped even when nothing was stored, and the overlay is redrawn.
        pendingBeacon = null;

        updateBeaconOverlay();
    }

    /**
     * Cycles following modes while a location is known. Unlocked without rotation following, it
     * runs onLockButtonClick; locked, it toggles FOLLOW_ROTATION; unlocked with rotation
     * following, it adds FOLLOW_POSITION. A NaN latitude or longitude shows a toast.
     */
    public void onCenterButtonClick(View view) {
        if (!Double.isNaN(geoUtils.getLatitude()) && !Double.isNaN(geoUtils.getLongitude())) {
            if (!mapView.isCenterLocked() && (mapView.getMode() & SailsMapView.FOLLOW_ROTATION) == 0) {
                this.onLockButtonClick(null);
            } else if (mapView.isCenterLocked()) {
                if ((mapView.getMode() & SailsMapView.FOLLOW_ROTATION) == SailsMapView.FOLLOW_ROTATION) {
                    mapView.setMode(mapView.getMode() & ~SailsMapView.FOLLOW_ROTATION);
                } else {
                    mapView.setMode(mapView.getMode() | SailsMapView.FOLLOW_ROTATION);
                }
            } else {
                mapView.setMode(mapView.getMode() | SailsMapView.FOLLOW_POSITION);
            }
        } else {
            showToast("location not found!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Builds the screen once: reads the START, LOAD and FEELMAP extras, creates the map view, mode
     * navigation, dialogs and listeners, floor spinners, WiFi manager, scan receiver, markers and
     * overlay stack, and copies default assets. These views and dialogs must exist before
     * onResume, which calls the mode methods that use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        technologyGroup.setVisibility(View.GONE);
        // nothing on this screen answers the compass calibration and camera buttons
        findViewById(R.id.magCalibrationButton).setVisibility(View.GONE);
        findViewById(R.id.takePhotoButton).setVisibility(View.GONE);
        locationEngine.setPositioningMode(2);

        Runtime.getRuntime().maxMemory();

        if(this.getIntent().getExtras() != null){
            loadPackageOnStart = this.getIntent().getExtras().getBoolean("LOAD", false);
            startNewBuilding = this.getIntent().getExtras().getBoolean("START", false);
            experienceMode = this.getIntent().getExtras().getBoolean("FEELMAP", false);
        }

        if (startNewBuilding == true || loadPackageOnStart == true || experienceMode == true) {
            this.launchedWithAction = true;
        }

        mapView = new com.fenrovia.measure.MeasureOverlay(this);

        ((FrameLayout) this.findViewById(R.id.mapView)).addView(mapView);

        recordingBlinker = new MainBlinkHandler(this);

        // From API 11 the mode is picked in the action bar's list navigation and the in-layout
        // mode bar is hidden. Older devices use the radio group in the layout. Both branches set
        // maxMapSize to 500.
        if (Build.VERSION.SDK_INT >= 11) {
            maxMapSize = 500;

            ActionBar actionBar = getActionBar();

            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            SpinnerAdapter mSpinnerAdapter = new ArrayAdapter<String>(
                    actionBar.getThemedContext(),
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1,
                    new String[]{
                            getString(R.string.title_section1),
                            getString(R.string.title_section2)
                    }
            );

            ActionBar.OnNavigationListener mOnNavigationListener = new NavigationListener(this);

            actionBar.setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);

            ((LinearLayout)findViewById(R.id.LinearLayoutBNGO)).setVisibility(View.GONE);
        } else {
            maxMapSize = 500;

            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

            RadioGroup group = (RadioGroup) findViewById(R.id.RadioGroupBNGO);

            buildRadio = (RadioButton) findViewById(R.id.RadioButtonBuild);
            goRadio = (RadioButton) findViewById(R.id.RadioButtonGO);

            group.setOnCheckedChangeListener(new ModeRadioListener(this));
        }

        setFloorDialog = new Dialog(this);
        setFloorDialog.setContentView(R.layout.setfloordialog);
        setFloorDialog.setCancelable(true);

        addPictureDialog = new Dialog(this);
        addPictureDialog.setContentView(R.layout.addpicturedialog);
        addPictureDialog.setCancelable(true);

        setMapNorthDialog = new Dialog(this);
        setMapNorthDialog.setContentView(R.layout.setmapnorthdialog);
        setMapNorthDialog.setCancelable(false);
        // With a launch action the dialogs are titled as numbered steps. With license status 0
        // building naming is step 1, so floor, map and north are steps 2 to 4.
        if(launchedWithAction){
            if (LicenseManager.getStatus(this)==0) {
                setFloorDialog.setTitle("Step2: Add Floor");
                addPictureDialog.setTitle("Step3: Add Map");
                setMapNorthDialog.setTitle("Step4: Cal Map North");
            }else{
                setFloorDialog.setTitle("Step1: Add Floor");
                addPictureDialog.setTitle("Step2: Add Map");
                setMapNorthDialog.setTitle("Step3: Cal Map North");
            }
        }else{
            setFloorDialog.setTitle("Add Floor...");
            addPictureDialog.setTitle("Add Map...");
            setMapNorthDialog.setTitle("Cal Map North...");
        }

        takePictureButton = (Button)addPictureDialog.findViewById(R.id.button_take);
        jpgButton = (Button)addPictureDialog.findViewById(R.id.button_jpg);
        mapButton = (Button)addPictureDialog.findViewById(R.id.button_map);

        // The vector map button is disabled unless the license status is 0, leaving the photo and
        // JPG buttons.
        if (LicenseManager.getStatus(this)!=0) {
            mapButton.setEnabled(false);
        }

        takePictureButton.setOnClickListener(this.mapButtonClickListener);
        jpgButton.setOnClickListener(this.mapButtonClickListener);
        mapButton.setOnClickListener(this.mapButtonClickListener);

        setMapNorthButton = (Button) setMapNorthDialog.findViewById(R.id.setmapnorthbutton);
        showIllustrationCheckBox = (CheckBox)setMapNorthDialog.findViewById(R.id.showillustration);
        illustrationImageView = (ImageView)setMapNorthDialog.findViewById(R.id.illustrationView);
        setMapNorthTextView = (TextView)setMapNorthDialog.findViewById(R.id.setmapnorthtextView);
        setMapNorthButton.setOnClickListener(new CalibrateNorthListener(this));
        showIllustrationCheckBox.setOnCheckedChangeListener(new IllustrationToggleListener(this));

        saveFloorButton = (Button) setFloorDialog.findViewById(R.id.btnSave);

        floorNameEdit = (EditText) setFloorDialog.findViewById(R.id.floorName);
        floorNameEdit.setEnabled(false);
        floorNumberSpinner = (Spinner) setFloorDialog.findViewById(R.id.spinnerfloornumber);

        // Indexes -10 to 100 give 111 labels; selection 11 is floor index 1, labeled F01.
        for (int i = -10; i <= 100; ++i) {
            floorLabels.add(floorLabel(i));
        }
        floorNumberAdapter = new CenteredTextAdapter( this, this, android.R.layout.simple_spinner_item, floorLabels );
        floorNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorNumberSpinner.setAdapter(floorNumberAdapter);
        floorNumberSpinner.setSelection(11);
        floorNumberSpinner.setOnItemSelectedListener(new FloorSpinnerListener(this));
        setFloorCheckBox = (CheckBox) setFloorDialog.findViewById(R.id.checkBox1);
        setFloorCheckBox.setChecked(false);
        setFloorCheckBox.setOnCheckedChangeListener(new EnableOnCheckListener(this));
        saveFloorButton.setOnClickListener(new SetFloorConfirmListener(this));
        setFloorDialog.setOnCancelListener(new FloorDialogCancelListener(this));
        addPictureDialog.setOnCancelListener(new DialogCancelListener(this));
        buildingNameEdit = new EditText(this);

        overwriteWarningBuilder = new AlertDialog.Builder(this)
                .setTitle("Warning!!")
                .setMessage(
                        "This will overwrite the previously-stored files , you sure want to do this?")
                .setPositiveButton("YES", new SaveClickListener(this))
                .setNegativeButton("NO", new ExitConfirmListener(this));

        buildingNameDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("Step1: Input Building Name").setView(buildingNameEdit)
                .setPositiveButton("NEXT >>", new FileNameInputListener(this))
                .setNegativeButton("<< BACK", new QuitClickListener(this));

        overwriteDialog = overwriteWarningBuilder.create();

        buildingNameDialog = buildingNameDialogBuilder.create();

        // The cancel listener is set on the builder, so every dialog showPackageChooser creates
        // from it gets the listener too.
        selectPackageDialogBuilder = new AlertDialog.Builder(this).
                setTitle("Select Building Package")
                .setPositiveButton("OK", new FileSelectListener(this))
                .setNegativeButton("CANCEL", new ExitClickListener(this));
        selectPackageDialogBuilder.setOnCancelListener(new ExitOnCancelListener(this));

        overwriteDialog.setOnCancelListener(new DialogCancelExitListener(this));

        buildingNameDialog.setOnCancelListener(new InputCancelListener(this));

        // initialize floor spinner
        floorSpinner = (Spinner) this.findViewById(R.id.spinnerFloor);
        // The floor spinner starts on the current building's labels; createNewPackage and
        // loadPackage later replace the adapter.
        floorAdapter =  new ArrayAdapter( this, android.R.layout.simple_spinner_item, geoUtils.building.floorLabels );
        floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        floorSpinner.setAdapter(floorAdapter);
        floorSpinner.setOnItemSelectedListener(new FloorSelectListener(this));

        ((ImageButton) this.findViewById(R.id.imageButtonZoomIn)).setOnClickListener(new ZoomInListener(this));
        ((ImageButton) this.findViewById(R.id.imageButtonZoomOut)).setOnClickListener(new ZoomOutListener(this));
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

        pt.setStyle(Paint.Style.STROKE);
        pt.setColor(Color.RED);
        pt.setAlpha(100);
        pt.setStrokeWidth(5.0f);
        pt.setStrokeJoin(Paint.Join.ROUND);

        Paint ptGreen = new Paint(Paint.ANTI_ALIAS_FLAG);

        ptGreen.setColor(Color.rgb(30, 150, 30));
        ptGreen.setAlpha(200);

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdCardMounted = false;
        }

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wifiScanReceiver = new MainWifiScanReceiver(this);

        // A missing or unreadable vendor table is only logged and onCreate continues.
        try {
            vendorTable = new com.fenrovia.apfilter.OuiVendorTable(getResources().openRawResource(R.raw.vendor));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        geoUtils.smartHeadingView = (TextView) findViewById(R.id.textViewSmartHeading);

        constructButton = (Button) findViewById(R.id.buttonConstruct);
        // The button and its surrounding layout share one listener instance and so one recording
        // state.
        constructButton.setOnClickListener(constructListener);
        ((LinearLayout) findViewById(R.id.constructLinearLayout)).setOnClickListener(constructListener);

        apButton = (ImageView) this.findViewById(R.id.imageAPButton);
        refreshButton = (ImageButton) findViewById(R.id.imageRefreshButton);

        mapView.setClickable(true);
        mapView.setLongClickable(true);

        copyDefaultAssets();

        // The map starts at zoom 19 and the zoom controls allow 11 to 22.
        mapView.getMapViewPosition().setZoomLevel((byte) 19);
        mapView.getMapZoomControls().setZoomLevelMin((byte) 11);
        mapView.getMapZoomControls().setZoomLevelMax((byte) 22);

        getResources().getDrawable(R.drawable.ic_launcher);

        greenMarker = new IconMarker(new GeoPoint(1.0, 1.0), IconMarker.centerBounds(getResources().getDrawable(
                R.drawable.green)));

        locationMarker = new IconMarker(new GeoPoint(1.0, 1.0), IconMarker.centerBounds(getResources()
                .getDrawable(R.drawable.location)));

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        for (Iterator<Sensor> iterator = sensors.iterator(); iterator.hasNext();) {
            Sensor sensor = iterator.next();

            if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            }
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            }
        }

        new com.fenrovia.engine.label.OverlayLayer();

        baseOverlay.getItems();

        // Layers are added in this order: base, the layers initLayers adds, paths, beacons, the
        // layers initMarkers adds, selection stars, circles, beacon markers, track, robustness and
        // weak zones.
        mapView.getOverlays().add(this.baseOverlay);

        mapView.initLayers();

        // create paths layer
        mapView.getOverlays().add(pathOverlay);

        mapView.getOverlays().add(beaconOverlay);

        mapView.initMarkers();

        mapView.getOverlays().add(pointMarkers);
        mapView.getOverlays().add(circleMarkers);

        mapView.getOverlays().add(this.beaconMarkers);

        mapView.getOverlays().add(trackOverlay);
        mapView.getOverlays().add(robustOverlay);
        mapView.getOverlays().add(weakZoneOverlay);

        mapView.setLocatorMarker(R.drawable.circle2, R.drawable.arrow2, null, 32);

        mapView.setSAILSEngine(locationEngine);

        mapView.setLocatorMarkerVisible(false);

        // The map view starts with FOLLOW_POSITION only; lockToWifiFloor later adds rotation
        // following.
        mapView.setMode(SailsMapView.FOLLOW_POSITION);

        mapView.setOnModeChangedListener(new LockButtonListener(this));

        apButton.setOnClickListener(new AddBeaconClickListener(this));

        refreshButton.setOnClickListener(new ExportDraftListener(this));

        xmlExporter = new XmlExporter2(geoUtils);
        listXmlExporter = new XmlExporter(geoUtils);

        heartImageView = (ImageView) findViewById(R.id.imageViewHeart);

        startHereLayout = (LinearLayout) findViewById(R.id.startHereView);

        controlLayout = (LinearLayout) findViewById(R.id.constructLinearLayout);

        // startHereLayout and controlLayout must be assigned before this call, which animates one
        // of them.
        updateStartHere(true);

        mapView.setMarkerVisibleChangedListener(new MainMarkerVisibleListener(this));

        mapView.setViewChangedCallback(new CompassUpdateListener(this));

        // Experience mode shows the floor image, or the draft map, at zoom 17 centered at 0,0 and
        // opens a dialog about the sample map.
        if (experienceMode) {
            mapView.getMapViewPosition().setZoomLevel((byte) 17);

            loadMapImage();

            final GeoPoint cp = new GeoPoint(0.0, 0.0);

            mapView.getMapViewPosition().setCenter(cp);
            new AlertDialog.Builder(this).setTitle("Experience Nimbus Map")
            .setMessage("It is for experience map only, without adding floor and locating function. " +
                    "Nimbus can provide vcectorized full-custom Indoor Map. We provide one sample map to let you feel the move, rotate, and scale features. " +
                    "If you like it, please contact us to support you creating your own indoor map. " +
                    "Thanks!")
                    .setPositiveButton("Contact Us Now!", new MailRequestListener(this))
                    .setNegativeButton("I Got it!", new CancelDialogListener(this))
                    .show();
        }
    }

    /**
     * Both flags start false, so the first updateStartHere(true) animates start-here in.
     */
    boolean startHereVisible = false;
    boolean constructVisible = false;
    LinearLayout startHereLayout = null;
    /**
     * Rotation that onNorthButtonClick restores when the map is already at north.
     */
    float savedRotationAngle = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // The robustness check, weak-zone analysis and CSV toggle appear only with license status
        // 0.
        if (LicenseManager.getStatus(this)==0) {
            menu.findItem(R.id.menu_robustcheck).setVisible(true);
            menu.findItem(R.id.menu_analysisweakzone).setVisible(true);
            menu.findItem(R.id.menu_savecsv).setVisible(true);
        }

        // optionsMenu is kept for stopBeaconScan and the beacon-scan and CSV items, which change
        // titles and check marks later.
        optionsMenu = menu;

        return true;
    }

    /**
     * Locks to the WiFi floor, then hides the floor switch with an animation whatever its current
     * visibility.
     */
    public void onLockButtonClick(View view) {
        lockToWifiFloor();

        LinearLayout switchFloorLayout = (LinearLayout) this.findViewById(R.id.linearLayoutSwitchFloor);
        Animation hide = AnimationUtils.loadAnimation(this, R.anim.buttonhide);
        switchFloorLayout.startAnimation(hide);
        switchFloorLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles between north-up and the last rotation while the center is not locked. Example: at
     * 30 degrees a press saves 30 and animates to 0; the next press, at exactly 0, animates back
     * to 30.
     */
    public void onNorthButtonClick(View view) {
        if (!mapView.isCenterLocked()) {
            if (mapView.getRotationAngle() == 0f) {
                mapView.setAnimatingToRotationAngle(savedRotationAngle);
            } else {
                savedRotationAngle = mapView.getRotationAngle();
                mapView.setAnimatingToRotationAngle(0f);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings: {
                // The settings screen needs Honeycomb or later; older devices get a toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    Toast.makeText(MainActivity.this, getString(R.string.settingfail), Toast.LENGTH_LONG).show();

                    return true;
                }

                Intent i = new Intent(getBaseContext(), SettingsActivity.class);
                startActivity(i);

                return true;
            }

            // Asks for the real length, in meters and defaulting to 10, of the black line drawn on
            // the map; ScaleCalibrationListener receives the edit field.
            case R.id.menu_setmapscale: {
                AlertDialog.Builder scaleCalibrationDialogBuilder = new AlertDialog.Builder(this);

                scaleCalibrationDialogBuilder.setTitle("Input the distance of the black line in meter");

                EditText scaleEdit = new EditText(this);

                scaleEdit.setText("10");

                scaleEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                scaleCalibrationDialogBuilder.setView(scaleEdit);

                scaleCalibrationDialogBuilder.setPositiveButton("OK", new ScaleCalibrationListener(this, scaleEdit));

                scaleCalibrationDialogBuilder.setNegativeButton("Cancel", new IgnoreDialogListener(this));

                scaleCalibrationDialogBuilder.show();

                return true;
            }

            case R.id.menu_setmapnorth:{
                setMapNorthDialog.show();
                return true;
            }

            // The scanner gets the building's own beacon lists, not copies, so it reads beacons
            // placed during the scan.
            case R.id.menu_beaconscan: {
                if (beaconScanner != null) {
                    stopBeaconScan();
                } else {
                    optionsMenu.findItem(R.id.menu_beaconscan).setTitle(R.string.menu_stopscan);

                    beaconScanner = new WifiBeaconScanner(this);

                    beaconScanner.bleBeacons = geoUtils.building.bleBeacons;
                    beaconScanner.wifiBeacons = geoUtils.building.wifiBeacons;

                    updateBeaconOverlay();

                    beaconScanner.setListener(new UpdateViewCallback(this));
                }

                return true;
            }

            // Counts fingerprint points after thinning. In path order, a point counts only if
            // distanceInMeters to every counted point is at least 2. Example: points at 0, 1.5 and
            // 3 along a line count as 2, since 1.5 lies within 2 of 0 but 3 does not.
            case R.id.menu_calgeofpcount: {
                List paths = new ArrayList();
                List<RankingContext> path;
                RankingContext pointTarget;

                for (Iterator<List<RankingContext>> iterator = geoUtils.floor.paths.iterator(); iterator.hasNext();) {
                    path = iterator.next();

                    for (Iterator<RankingContext> iterPoint = path.iterator(); iterPoint.hasNext();) {
                        pointTarget = iterPoint.next();

                        boolean match = true;

                        // skip points closer than 2 units to an already counted point
                        for (Iterator<RankingContext> iterFilter = paths.iterator(); iterFilter.hasNext();) {
                            RankingContext points = iterFilter.next();

                            if (geoUtils.distanceInMeters(points.latitude, points.longitude, pointTarget.latitude, pointTarget.longitude) < 2.0F) {
                                match = false;

                                break;
                            }
                        }

                        if (match) {
                            paths.add(pointTarget);
                        }
                    }
                }

                new AlertDialog.Builder(this).setTitle("GeoPF Price Count")
                        .setMessage(Integer.toString(paths.size()))
                        .setPositiveButton("OK", new KeepDialogListener(this)).show();

                return true;
            }

            case R.id.menu_analysisweakzone: {
                // create disk
                List points = new ArrayList();

                // For each AP, finds the fingerprint point where it was heard strongest. An AP
                // that matches no point gets no circle.
                // The APs are the building's registry, which recording fills before any save.
                for (Iterator<AccessPoint> iterAP = geoUtils.building.accessPoints.iterator(); iterAP.hasNext();) {
                    // Every building AP is checked, including APs never heard on the current
                    // floor; those find no point here.
                    AccessPoint ap = iterAP.next();

                    double level = -Double.MAX_VALUE;
                    RankingContext targetPoint = null;

                    for (Iterator<List<RankingContext>> iterPath = geoUtils.floor.paths.iterator(); iterPath.hasNext();) {
                        List<RankingContext> paths = iterPath.next();

                        for (Iterator<RankingContext> iterPoint = paths.iterator(); iterPoint.hasNext();) {
                            RankingContext point = iterPoint.next();
                            int position = 0;

                            for (Iterator<AccessPoint> iterAPList = point.accessPoints.iterator(); iterAPList.hasNext();) {
                                AccessPoint apListEntry = iterAPList.next();

                                if (ap.id == apListEntry.id && ap.ssid.equals(apListEntry.ssid)) {
                                    if ((Double) point.levels.get(position) > level) {
                                        level = (Double) point.levels.get(position);

                                        targetPoint = point;
                                    }

                                    break;
                                }

                                ++position;
                            }
                        }
                    }

                    if (targetPoint != null) {
                        // estimate the coverage radius with the free-space path loss at 2.4 GHz
                        double power = Math.pow(10.0, (-90.0 - level) / 20.0);
                        // Example: a peak of -50 gives power 0.01 and a radius of about 2.98; -70
                        // gives 0.1 and about 0.30. A stronger peak therefore draws a larger
                        // circle.
                        double distanceInMeter = 3.0 * Math.pow(10.0, 8.0) / (power * 4.0 * Math.PI * 2.4 * Math.pow(10.0, 9.0)) * 3.0;

                        points.add(new double[] { targetPoint.latitude, targetPoint.longitude, distanceInMeter });
                    }
                }

                Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

                pt.setStyle(Paint.Style.FILL);

                pt.setColor(Color.GREEN);

                pt.setAlpha(100);

                pt.setStrokeWidth(5.0f);

                pt.setStrokeJoin(Paint.Join.ROUND);

                Paint ptStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

                ptStroke.setStyle(Paint.Style.STROKE);

                // The stroke is green and then gets alpha 10.
                ptStroke.setColor(Color.GREEN);

                ptStroke.setAlpha(10);

                ptStroke.setStrokeWidth(5.0f);

                ptStroke.setStrokeJoin(Paint.Join.ROUND);

                // Only the latest analysis is shown; earlier circles are removed first.
                weakZoneOverlay.getItems().clear();

                for (Iterator<double[]> iterator = points.iterator(); iterator.hasNext();) {
                    double[] element = iterator.next();

                    // Each entry is stored as {latitude, longitude, radius}. The radius in meters
                    // is multiplied by geoUtils.floor.scale before drawing.
                    CircleItem circleMarker = new CircleItem(new GeoPoint(element[0], element[1]), (float) (element[2] * geoUtils.floor.scale), pt, ptStroke);

                    weakZoneOverlay.getItems().add(circleMarker);
                }

                mapView.refreshOverlays();

                return true;
            }

            // For each fingerprint point, scores every point of the floor against its AP levels,
            // keeps the five best and takes the root mean square of the runners-up's distances to
            // the best. Example: four runners-up at 3, 4, 0 and 0 give sqrt(25 / 4) = 2.5, drawn
            // fully transparent. A point with fewer than two scored matches gets no circle.
            case R.id.menu_robustcheck: {
                // create disk
                List points = new ArrayList();
                double distance = 0.0f;

                for (Iterator<List<RankingContext>> iterPath = geoUtils.floor.paths.iterator(); iterPath.hasNext();) {
                    List<RankingContext> paths = iterPath.next();

                    for (Iterator<RankingContext> iterPoint = paths.iterator(); iterPoint.hasNext();) {
                        RankingContext point = iterPoint.next();

                        List targetList = new ArrayList();
                        List topScoredList = new ArrayList();

                        // scan this location
                        for (Iterator<List<RankingContext>> iterAll = geoUtils.floor.paths.iterator(); iterAll.hasNext();) {
                            List<RankingContext> pathAll = iterAll.next();

                            for (Iterator<RankingContext> iterPointAll = pathAll.iterator(); iterPointAll.hasNext();) {
                                RankingContext pointAll = iterPointAll.next();
                                ScoredCluster sortPoint = pointAll.scoreCluster(point.accessPoints, point.levels);

                                // Points that score Double.MAX_VALUE are left out.
                                if (sortPoint.score != Double.MAX_VALUE) {
                                    // targetList is kept sorted by ScoredCluster's natural order,
                                    // so index 0 is taken as the best match. A cluster that
                                    // compares equal to one already in the list goes in beside it.
                                    int position = Collections.binarySearch(targetList, sortPoint);

                                    if (position < 0) {
                                        position = -position - 1;
                                    }
                                    targetList.add(position, sortPoint);
                                }

                            }
                        }

                        // keep the five best scored points
                        geoUtils.selectedPoints.clear();
                        // geoUtils.selectedPoints is rewritten for every point, so after the loop it
                        // holds only the last point's top matches.
                        int index = 0;

                        for (Iterator<ScoredCluster> iterSortPoint = targetList.iterator(); iterSortPoint.hasNext();) {
                            ScoredCluster sortPoint = iterSortPoint.next();

                            geoUtils.selectedPoints.add(new com.fenrovia.engine.GeoPoint(sortPoint.latitude, sortPoint.longitude));

                            topScoredList.add(sortPoint);

                            ++index;

                            if (index == 5) {
                                break;
                            }
                        }

                        // Fewer than two matches leaves no runner-up to measure, and the division
                        // below would be by zero.
                        if (topScoredList.size() < 2) {
                            continue;
                        }

                        double sumY = 0.0f;
                        double centerLatitude = ((ScoredCluster) topScoredList.get(0)).latitude;
                        double centerLongitude = ((ScoredCluster) topScoredList.get(0)).longitude;

                        index = 0;

                        for (Iterator<ScoredCluster> iterSortPoint = topScoredList.iterator(); iterSortPoint.hasNext(); ++index) {
                            ScoredCluster sortPoint = iterSortPoint.next();

                            if (index == 0) {
                                continue;
                            }

                            sumY += Math.pow(geoUtils.distanceInMeters(centerLatitude, centerLongitude, sortPoint.latitude, sortPoint.longitude), 2);
                        }

                        distance = Math.sqrt(sumY / (topScoredList.size() - 1));

                        points.add(new double[] { point.latitude, point.longitude, distance });
                    }
                }

                Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

                pt.setStyle(Paint.Style.FILL);

                pt.setAlpha(20);

                pt.setColor(Color.RED);

                pt.setStrokeWidth(5.0f);

                pt.setStrokeJoin(Paint.Join.ROUND);

                Paint ptStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

                ptStroke.setStyle(Paint.Style.STROKE);

                ptStroke.setColor(Color.GREEN);

                ptStroke.setAlpha(10);

                ptStroke.setStrokeWidth(5.0f);

                ptStroke.setStrokeJoin(Paint.Join.ROUND);

                robustOverlay.getItems().clear();

                for (Iterator<double[]> iterator = points.iterator(); iterator.hasNext();) {
                    double[] element = iterator.next();

                    Paint circlePaint = new Paint(pt);

                    // Alpha grows with the spread: under 3 it is invisible, then 10, 50, 100, 150
                    // and 250, and 255 from 40 up. Example: 12 falls in the 10 to 15 band and gets
                    // alpha 100. A negative spread keeps the alpha of pt.
                    if (element[2] >= 0.000000 && element[2] < 3.000000) {
                        circlePaint.setAlpha(0);
                    } else if (element[2] >= 3.000000 && element[2] < 6.000000) {
                        circlePaint.setAlpha(10);
                    } else if (element[2] >= 6.000000 && element[2] < 10.000000) {
                        circlePaint.setAlpha(50);
                    } else if (element[2] >= 10.000000 && element[2] < 15.000000) {
                        circlePaint.setAlpha(100);
                    } else if (element[2] >= 15.000000 && element[2] < 20.000000) {
                        circlePaint.setAlpha(150);
                    } else if (element[2] >= 20.000000 && element[2] < 40.000000) {
                        circlePaint.setAlpha(250);
                    } else if (element[2] >= 40.000000) {
                        circlePaint.setAlpha(255);
                    }

                    // Every circle has the same 2 m radius scaled by geoUtils.floor.scale; only its alpha
                    // shows the spread.
                    CircleItem circleMarker = new CircleItem(new GeoPoint(element[0], element[1]), (float) (2.0 * geoUtils.floor.scale), circlePaint,
                            ptStroke);

                    robustOverlay.getItems().add(circleMarker);
                }

                mapView.refreshOverlays();

                return true;
            }

            // Flips recordCsv and the item's check mark; the break then passes the item on to the
            // superclass handler.
            case R.id.menu_savecsv: {
                MenuItem item2 = optionsMenu.findItem(R.id.menu_savecsv);

                if (item2.isChecked()) {
                    recordCsv = false;

                    item2.setChecked(false);

                    break;
                }

                recordCsv = true;

                item2.setChecked(true);

                break;
            }

            case R.id.menu_aboutus: {
                if (aboutUsDisabled) {
                    return true;
                }
                Intent i = new Intent(getBaseContext(), AboutUsActivity.class);
                startActivity(i);

                return true;
            }

            // The AP filter screen gets keyvalid or keyinvalid according to the license status.
            case R.id.menu_apfilter: {
                Intent i = new Intent(getBaseContext(), APFilterActivity.class);
                if (LicenseManager.getStatus(this)==0) {
                    i.putExtra("installationclient", "keyvalid");
                } else {
                    i.putExtra("installationclient", "keyinvalid");
                }
                startActivity(i);

                return true;
            }

            // Needs activation and at least one measurement. The file dialog opens in the package
            // folder, or a fixed storage path when none is open, limited to csv files. Its result
            // returns under R.id.menu_savemeas, and it opens only while LicenseManager.valid is
            // set.
            case R.id.menu_savemeas: {
                if (!checkActivation()) {
                    return true;
                }

                if (measurements.size() == 0) {
                    showToast("no measurement data", Toast.LENGTH_SHORT);

                    return true;
                }

                Intent i = new Intent(getBaseContext(), FileDialog.class);

                if(currentPackageDir!=null){
                    i.putExtra("START_PATH", currentPackageDir.getPath());
                }else {
                    i.putExtra("START_PATH", "/sdcard");
                }
                // can user select directories or not
                i.putExtra("CAN_SELECT_DIR", false);
                // alternatively you can set file filter
                i.putExtra("FORMAT_FILTER", new String[] { "csv" });

                if (LicenseManager.valid) {
                    startActivityForResult(i, R.id.menu_savemeas);
                }

                return true;
            }

            case R.id.menu_loadmap: {
                addPictureDialog.show();

                return true;
            }

            case R.id.menu_saveas: {
                showSaveDialog();

                return true;
            }

            case R.id.menu_loadmappack: {
                // Opening another package is refused outside build mode, so the receiver and
                // engine of locate mode are not left running over a new building.
                if (appMode != 0) {
                    new AlertDialog.Builder(this).setTitle("Go to Build Mode!")
                            .setMessage("Open building package is only available in the build mode, please go to build mode first!")
                            .setPositiveButton("OK", null).show();

                    return true;
                }

                showPackageChooser();

                return true;
            }

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes what onResume and locate mode set up: closes any beacon scan, restores the band saved
     * by saveWifiBand, releases the sound player, stops recording, unregisters the scan receiver,
     * stops the engine and asks WiFi to reconnect. appMode is kept, so onResume re-enters the same
     * mode.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (beaconScanner != null) {
            beaconScanner.close();

            beaconScanner = null;
        }

        if (bandChanged) {
            bandChanged = false;

            try {
                Method setFrequencyBand = wifiManager.getClass().getMethod("setFrequencyBand", int.class, boolean.class);
                setFrequencyBand.invoke(wifiManager, originalBand, false);
            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        soundPlayer.release();

        constructListener.stopRecording();

        // The engine is stopped only together with the receiver, which means only after locate
        // mode registered it.
        if (receiverRegistered) {
            unregisterReceiver(wifiScanReceiver);
            receiverRegistered = false;

            locationEngine.stopLocatingEngine();
        }

        if (wifiManager != null) {
            wifiManager.reconnect();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each resume creates a new SoundPlayer, since onPause released the old one, then reads
     * preferences, forces the WiFi band and re-enters the mode in appMode. The START and LOAD
     * launch requests run once, as their flags are cleared before their dialogs open.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // soundPlayer must exist before loadPreferences sets its volume.
        soundPlayer = new SoundPlayer(this);

        loadPreferences();

        saveWifiBand();

        if (appMode == 1) {
            PreferenceManager.getDefaultSharedPreferences(this);
            // keepMarkers decides whether markers stay visible in locate mode; enterLocateMode
            // applies the same rule.
            if (!keepMarkers) {
                markersVisible = false;
            } else {
                markersVisible = true;
            }
            enterLocateMode();
        } else {
            resetToBuildMode();
        }

        // filesDir is set before the START and LOAD handling below, which builds the fixed package
        // folder from it.
        filesDir = this.getFilesDir();

        if (startNewBuilding) {
            startNewBuilding = false;

            showSaveDialog();
        }

        if (this.loadPackageOnStart) {
            loadPackageOnStart = false;
            showPackageChooser();
        }
    }

    /**
     * Centers on the markers and shows the tutorial the first time. tutorialShown is set only in
     * memory here; loadPreferences reads it again from the activity preferences on the next
     * resume.
     */
    public void onStartHereButtonClick(View view) {
        mapView.centerMarkers();

        if (tutorialShown == false) {
            LinearLayout tutLayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.tutorial, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Tutorial");
            alert.setPositiveButton("OK", new MainTutorialCheckListener(this, tutLayout));
            alert.setView(tutLayout);
            alert.show();
        }

        tutorialShown = true;
    }

    /**
     * Asks before deleting the selected paths; DeleteSelectedListener does the removal on Yes.
     */
    public void onTrashCanClick(View view) {
        new AlertDialog.Builder(this).setTitle("Are you sure to delete " + selectedPaths.size() + " fingerprint path(s)?").setNegativeButton("No", null)
                   .setPositiveButton("Yes", new DeleteSelectedListener(this)).show();
    }

    Dialog setFloorDialog;
    Dialog addPictureDialog;
    // Full-screen map (FullscreenToggleListener): the panels it hides and the dialog it moves down.
    View topPanel;
    View bottomPanel;
    Dialog optionsDialog;
    

    Button takePictureButton;
    Button jpgButton;
    Button mapButton;
    /**
     * Shared by the photo, JPG and map buttons. It is created with the field, so it exists before
     * onCreate attaches it to the buttons.
     */
    View.OnClickListener mapButtonClickListener = new ImagePickerClickListener(this);

    private Button setMapNorthButton;
    

    Button saveFloorButton;
    EditText floorNameEdit;
    /**
     * Edit field of the building-name dialog; loadPackage's rebuild path fills it with the failed
     * folder's name.
     */
    EditText buildingNameEdit;

    Spinner floorNumberSpinner;
    CheckBox setFloorCheckBox;

    /**
     * Floor selector for the building. Its positions run one ahead of floor indexes, as
     * lockToWifiFloor and loadPackage assume.
     */
    Spinner floorSpinner;

    /**
     * Replaced whenever the building object changes, since it wraps that building's floorLabels
     * list.
     */
    ArrayAdapter floorAdapter;

}
