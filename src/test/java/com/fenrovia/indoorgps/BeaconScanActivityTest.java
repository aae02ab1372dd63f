package com.fenrovia.indoorgps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.fenrovia.engine.BeaconReading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconScanActivityTest {
    /** The most separate runs of bar colour that one row of the drawn graph crosses. */
    static int bars(BeaconScanActivity activity) {
        Bitmap b = Bitmap.createBitmap(activity.graphView.getWidth(), activity.graphView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.graphView.draw(new Canvas(b));
        int most = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            int runs = 0;
            boolean in = false;
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                boolean bar = Color.red(p) < 0x40 && Color.green(p) > 0x80 && Color.blue(p) > 0xc0;
                if (bar && !in) runs++;
                in = bar;
            }
            most = Math.max(most, runs);
        }
        return most;
    }

    @Test
    public void scanShowsOneBarPerBeacon() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BeaconScanActivity activity = Robolectric.buildActivity(BeaconScanActivity.class).setup().visible().get();

        ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
        // two beacons of the vendors the screen shows, and one of another vendor that it leaves out
        String[] macs = { "00:1A:C0:00:00:01", "B4:AB:2C:00:00:02", "11:22:33:00:00:03" };
        for (int i = 0; i < macs.length; i++)
            le.addScanResult(new ScanResult(adapter.getRemoteDevice(macs[i]), ScanRecord.parseFromBytes(new byte[] { 2, 1, 6 }), -60 - 10 * i, 0));
        activity.findViewById(R.id.scanOnOffButton).performClick();
        // the scanner hears them in each scan window; the graph follows once the first window is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        assertEquals("TOTAL: 2", ((TextView) activity.findViewById(R.id.countText)).getText().toString());
        assertEquals(2, bars(activity));

        activity.findViewById(R.id.scanOnOffButton).performClick();
        assertEquals(0, bars(activity));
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
        shadowOf(Looper.getMainLooper()).idle();
        // a beacon heard at -60 dBm, then once at -90 dBm, moves 2% of the way
        for (int rssi : new int[] { -60, -90 })
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                        adapter.getRemoteDevice("00:1A:C0:00:00:01"), ScanRecord.parseFromBytes(new byte[] { 2, 1, 6 }), rssi, 0));
        assertEquals(-60.6, ((BeaconReading) activity.scanner.beacons.get(0)).getRssi(), 0.01);
    }
}
