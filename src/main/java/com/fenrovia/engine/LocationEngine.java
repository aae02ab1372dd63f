/*
 * Single entry point that starts and stops positioning and answers floor, place and route queries
 * from the building held in geoUtils. startLocatingEngine registers the motion sensors, resets and
 * ticks the positioner, and opens Wi-Fi and BLE scanning according to the mode bits;
 * stopLocatingEngine undoes each step. Status and timeout listeners hear about the start, and
 * callbacks run on the main looper through handler. Floor queries search geoUtils.building.floors
 * by name or number. route and getCheckPoints turn a path into floor-change and destination
 * instructions.
 */
package com.fenrovia.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.fenrovia.cookie.CloudMapClient;
import com.fenrovia.cookie.Credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's face to the screens: it owns the GeoUtils core, runs Wi-Fi and BLE scanning in
 * the positioning mode chosen (bit 2 Wi-Fi, bit 32 BLE), tells the listeners, and gives floor
 * lists, places and routes. Made on the UI thread.
 */
public class LocationEngine {
    /**
     * Mode bits can be combined: WIFI | BLE = 34 runs both scanners.
     */
    public static final int WIFI = 2;
    public static final int BLE = 32;
    /** Tick of the position smoothing, ms. */
    static final long TICK = 10;

    public final GeoUtils geoUtils = new GeoUtils();
    final Context context;
    final WifiManager wifiManager;
    /**
     * Bound to the main looper, so the timeout and anything else posted here run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final WifiScanListener wifiListener = new WifiScanListener(this);
    private final BleScanListener bleListener = new BleScanListener(this);
    private final PositionTimeout timeout = new PositionTimeout(this);
    private final CompassListener compass = new CompassListener(this);
    private final MotionListener motion = new MotionListener(this);
    private BluetoothLeScanner bleScanner;
    /**
     * Read when scanning starts and again when it stops, so the same bits decide what is opened
     * and what is closed.
     */
    private int mode = WIFI;
    /**
     * Stays true between startLocatingEngine and stopLocatingEngine, so repeated calls to either
     * do nothing.
     */
    boolean started;
    private boolean calibrating;
    PositionFixListener timeoutListener;
    private OnEngineStatusListener statusListener;
    /**
     * Delay before the timeout runnable fires. It stays 0 until setTimeoutListener is called.
     */
    private long timeoutMs;

    public LocationEngine(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setPositioningMode(int mode) { this.mode = mode; }

    public void setFusedMode(boolean fused) { geoUtils.stepTracking = fused; }

    public void setOnMapReadyListener(OnMapReadyListener listener) { geoUtils.mapReadyListener = listener; }

    public void setOnEngineStatusListener(OnEngineStatusListener listener) { statusListener = listener; }

    public void setTimeoutListener(long ms, PositionFixListener listener) {
        timeoutMs = ms;
        timeoutListener = listener;
    }

    public void startLocatingEngine() {
        // Returning here keeps a second start from registering the receiver and the BLE callback
        // twice.
        if (started)
            return;
        started = true;
        startRecord();
        // The positioner restarts from scratch before its TICK-period smoothing loop begins.
        geoUtils.positioner.reset();
        geoUtils.positioner.handler.start(TICK);
        if ((mode & WIFI) != 0) {
            context.registerReceiver(wifiListener, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
                    Context.RECEIVER_EXPORTED);
            wifiManager.startScan();
        }
        BluetoothManager bluetooth = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetooth == null ? null : bluetooth.getAdapter();
        // The scanner is null when the device has no Bluetooth service or adapter, or when the BLE
        // bit is not set. The null check below and the one in stopLocatingEngine rely on this.
        bleScanner = adapter == null || (mode & BLE) == 0 ? null : adapter.getBluetoothLeScanner();
        if (bleScanner != null)
            bleScanner.startScan(bleListener);
        if (statusListener != null) {
            // Only one status is reported per start. A Wi-Fi problem is checked first, so in mode
            // 34 with Wi-Fi off the BLE state is never reported.
            if ((mode & WIFI) != 0 && !wifiManager.isWifiEnabled())
                statusListener.onError(new EngineStatus("Wi-Fi is off: no positions from Wi-Fi."));
            else if ((mode & BLE) != 0 && bleScanner == null)
                statusListener.onError(new EngineStatus("No Bluetooth LE: no positions from beacons."));
            else
                statusListener.onNormal();
        }
        if (timeoutListener != null) {
            timeoutListener.onStart();
            // The timeout runs after timeoutMs unless stopLocatingEngine removes it first.
            handler.postDelayed(timeout, timeoutMs);
        }
    }

    public void stopLocatingEngine() {
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(motion);
        if (!started)
            return;
        started = false;
        geoUtils.positioner.handler.stop();
        // Same mode test as the registration, since unregistering a receiver that was never
        // registered throws.
        if ((mode & WIFI) != 0)
            context.unregisterReceiver(wifiListener);
        // Drops any run of wifiListener still queued on the main handler, so no scan handling
        // follows the stop.
        handler.removeCallbacks(wifiListener);
        if (bleScanner != null)
            bleScanner.stopScan(bleListener);
        // Readings gathered before the stop do not carry over into the next start.
        bleListener.readings.clear();
        handler.removeCallbacks(timeout);
        if (timeoutListener != null)
            timeoutListener.onStop();
    }

    /**
     * A path's record (or locating) begins: the accelerometer, magnetometer and step detector feed
     * geoUtils until stopLocatingEngine. A missing sensor is skipped.
     */
    public void startRecord() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_STEP_DETECTOR }) {
            Sensor sensor = sensors.getDefaultSensor(type);
            if (sensor != null)
                sensors.registerListener(motion, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** Map-north calibration: the compass feeds geoUtils' heading until endCalibration. */
    public void beginCalibration() {
        calibrating = true;
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientation != null)
            sensors.registerListener(compass, orientation, SensorManager.SENSOR_DELAY_UI);
    }

    public void endCalibration() {
        calibrating = false;
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compass);
    }

    public void restartPositioning() {
        // The stop comes first because it clears started. Without it, startLocatingEngine would
        // return at once and a new mode would never take effect.
        stopLocatingEngine();
        startLocatingEngine();
    }

    public boolean isLocationEngineStarted() { return started; }

    public boolean isCalibrating() { return calibrating; }

    /**
     * geoUtils reports a NaN latitude until it has a fix.
     */
    public boolean isLocationReady() { return !Double.isNaN(geoUtils.getLatitude()); }

    /** The name of the floor located on, "" before there is one. */
    public String getCurrentFloor() { return isLocationReady() ? geoUtils.floor.name : ""; }

    /**
     * Linear search that returns the first floor whose name matches, or null when none does.
     */
    private Floor floorNamed(String name) {
        for (Object o : geoUtils.building.floors)
            if (((Floor) o).name.equals(name))
                return (Floor) o;
        return null;
    }

    public String getFloorDescription(String name) {
        Floor f = floorNamed(name);
        return f == null ? null : f.description;
    }

    /**
     * Built in building order, like getFloorDescList, so entry i of both lists describes the same
     * floor.
     */
    public List<String> getFloorNameList() {
        List<String> names = new ArrayList<String>();
        for (Object o : geoUtils.building.floors)
            names.add(((Floor) o).name);
        return names;
    }

    public List<String> getFloorDescList() {
        List<String> descs = new ArrayList<String>();
        for (Object o : geoUtils.building.floors)
            descs.add(((Floor) o).description);
        return descs;
    }

    /** The places of a floor, null for an unknown floor. */
    public List<Region> getZones(String floorName) {
        Floor f = floorNamed(floorName);
        // Hands back the floor's own list, so a change made by the caller changes the floor
        // itself.
        return f == null ? null : f.regions;
    }

    /**
     * The route from one place to another as points from the start place to the target's first
     * route node, or null when there is none.
     */
    public List<GeoPoint> route(Region from, Region to) {
        Floor start = null;
        // Matches by floor number. When two floors share a number, the last one wins.
        for (Object o : geoUtils.building.floors)
            if (((Floor) o).number == from.getFloor())
                start = (Floor) o;
        return geoUtils.building.computePath(from.getLatitude(), from.getLongitude(), start, to, false);
    }

    /**
     * The instruction points of a route: one per floor change (5 stair, 6 escalator, 7 elevator;
     * direction 1 up, 2 down) and the destination (8).
     */
    public List<CheckPoint> getCheckPoints(List<GeoPoint> path, Region target) {
        List<CheckPoint> points = new ArrayList<CheckPoint>();
        // Each neighbouring pair of points is checked. A floor change counts only when the earlier
        // point carries a link. A path of 0 or 1 points gives only the destination.
        for (int i = 1; i < path.size(); i++) {
            GeoPoint a = path.get(i - 1);
            GeoPoint b = path.get(i);
            if (a.floor == b.floor || a.link == null)
                continue;
            CheckPoint c = new CheckPoint();
            // Any other transferType, null included, counts as stairs. For example, a link of
            // "elevator" from floor 1 to floor 3 gives type 7 and direction 1.
            c.type = "escalator".equals(a.link.transferType) ? 6 : "elevator".equals(a.link.transferType) ? 7 : 5;
            c.direction = b.floor > a.floor ? 1 : 2;
            c.node = a.link;
            // the floor the transfer leads to
            for (Object o : geoUtils.building.floors)
                if (((Floor) o).number == b.floor)
                    c.floor = ((Floor) o).name;
            points.add(c);
        }
        // The destination point is always added last, whatever the path holds. Its floor stays
        // null when no floor has the target's number.
        CheckPoint end = new CheckPoint();
        end.type = 8;
        end.node = target;
        for (Object o : geoUtils.building.floors)
            if (((Floor) o).number == target.getFloor())
                end.floor = ((Floor) o).name;
        points.add(end);
        return points;
    }

    /** The cloud screen names the building it opened; the engine keeps nothing of it (loadCloudBuilding takes both). */
    public static void setCloudBuilding(String token, String buildingId) {
    }

    /**
     * Fetches a building of the cloud server as the cloud screen does: the building list gives its
     * map zip, which is downloaded and unpacked into filesDir/SAILSMap/<id>/. The token goes along
     * as a cookie; the callback hears the result on a worker thread.
     */
    public void loadCloudBuilding(String token, String buildingId, BuildingLoadCallback callback) {
        // Each call makes its own client. CloudBuildingListCallback takes the client, the building
        // id and the callback and carries on after the building list arrives.
        CloudMapClient client = new CloudMapClient(context);
        Credentials credentials = new Credentials("", "");
        // The token travels only inside this cookie header.
        credentials.setCookie("token=" + token);
        client.setCredentials(credentials);
        client.loadBuildings(new CloudBuildingListCallback(client, buildingId, callback));
    }
}
