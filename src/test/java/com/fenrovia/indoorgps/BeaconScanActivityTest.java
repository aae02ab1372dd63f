/*
 * Checks the beacon scan screen under Robolectric with a shadow Bluetooth LE scanner. The first
 * test queues three scan results, toggles scanning on and off with the same button, and reads the
 * count text and the chart's private fields to see which beacons were kept. The second test pushes
 * two readings of one beacon into the registered scan callbacks. It checks that the IIR filter,
 * which is selected by default, blends the second reading into the first rather than replacing it.
 */
package com.fenrovia.indoorgps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenrovia.engine.BeaconReading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanActivityTest {
    @Test
    public void scanShowsOneBarPerBeacon() {
        Context context = RuntimeEnvironment.getApplication();
        // Bluetooth LE support and an enabled adapter are set before the activity is built, so
        // anything it reads while starting up already sees them.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BeaconScanActivity activity = Robolectric.buildActivity(BeaconScanActivity.class).setup().visible().get();

        ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
        // two beacons of the vendors the screen shows, and one of another vendor that it leaves out
        String[] macs = { "00:1A:C0:00:00:01", "B4:AB:2C:00:00:02", "11:22:33:00:00:03" };
        // The signal levels fall by 10 dBm per device, so the three devices are heard at -60, -70
        // and -80 dBm. The minimal scan record is only there so that each result carries a parsed
        // record.
        for (int i = 0; i < macs.length; i++)
            le.addScanResult(new ScanResult(adapter.getRemoteDevice(macs[i]), ScanRecord.parseFromBytes(new byte[] { 2, 1, 6 }), -60 - 10 * i, 0));
        activity.findViewById(R.id.scanOnOffButton).performClick();
        // the scanner hears them in each scan window; the graph follows once the first window is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        // Only the two devices of the shown vendors are counted; the third prefix is dropped
        // before anything reaches the count or the chart.
        assertEquals("TOTAL: 2", ((TextView) activity.findViewById(R.id.countText)).getText().toString());
        // the chart gets one series with a bar per beacon, each labelled by the end of its MAC
        assertEquals(1, ((List) ReflectionHelpers.getField(activity.graphView, "series")).size());
        // The chart data holds one value per kept beacon, in the same order as the labels checked
        // below.
        assertEquals(2, ((Object[]) ReflectionHelpers.getField(activity.chartData, "values")).length);
        // Each label is the last four hex digits of the MAC without the colon. For example,
        // 00:1A:C0:00:00:01 gives "0001".
        assertArrayEquals(new String[] { "0001", "0002" }, (String[]) ReflectionHelpers.getField(activity.graphView, "labels"));

        // A second click on the same button stops the scan; the chart's series are cleared and the
        // button label goes back to its start text.
        activity.findViewById(R.id.scanOnOffButton).performClick();
        assertEquals(0, ((List) ReflectionHelpers.getField(activity.graphView, "series")).size());
        assertEquals("START SCAN", ((TextView) activity.findViewById(R.id.scanOnOffButton)).getText().toString());
    }

    @Test
    public void theCheckedIirFilterSmoothsTheReadingsFromTheStart() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BeaconScanActivity activity = Robolectric.buildActivity(BeaconScanActivity.class).setup().get();
        assertTrue(activity.radioIir.isChecked());
        activity.findViewById(R.id.scanOnOffButton).performClick();
        // Running the main looper lets the work posted by the click register the scan callbacks;
        // without this, the loop below would find no callbacks to call.
        shadowOf(Looper.getMainLooper()).idle();
        // a beacon heard at -60 dBm, then once at -90 dBm, moves 2% of the way
        for (int rssi : new int[] { -60, -90 })
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                        adapter.getRemoteDevice("00:1A:C0:00:00:01"), ScanRecord.parseFromBytes(new byte[] { 2, 1, 6 }), rssi, 0));
        // There is a single device, so there is a single reading. With the factor of 0.98 used
        // elsewhere, the second value is 0.98 × -60 + 0.02 × -90 = -58.8 - 1.8 = -60.6.
        assertEquals(-60.6, ((BeaconReading) activity.scanner.beacons.get(0)).getRssi(), 0.01);
    }
}
