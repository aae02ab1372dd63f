/*
 * Launches one activity for inspection and saves what it shows. System properties choose the
 * activity, its intent extras, fake Wi-Fi scan results and the views to click. The steps run in a
 * fixed order. Scan results go onto the WifiManager shadow before the activity is built. Clicks
 * come after setup, each followed by a bounded run of main-looper tasks. Five rounds of looper
 * tasks and joins on worker threads follow. Only then are the window and every showing dialog
 * rendered and their texts printed.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start, not a test of the normal run: launches the manifest's launcher activity (or -Dactivity=CLASS)
 * as a device would, with -Dextras=KEY=VALUE,... (true/false become booleans), Wi-Fi scan results
 * -Dwifi=SSID/BSSID/LEVEL;... and view clicks -Dclick=idName,..., then renders the window and any dialog to
 * target/screens/ and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = System.getProperty("activity", "");
        // A name without a dot is taken to be in the app's own package.
        if (name.length() > 0) intent = new Intent().setClassName(context, name.contains(".") ? name : "com.fenrovia.indoorgps." + name);
        for (String pair : System.getProperty("extras", "").split(",")) {
            // A split limit of 2 lets values contain '='; entries without '=', including the empty
            // default, are skipped.
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String ap : System.getProperty("wifi", "").split(";")) {
            String[] f = ap.split("/");
            // Entries with fewer than three fields, such as the empty default, are skipped; the
            // level must parse as an integer.
            if (f.length < 3) continue;
            ScanResult r = new ScanResult();
            r.SSID = f[0];
            r.BSSID = f[1];
            r.level = Integer.parseInt(f[2]);
            results.add(r);
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);

        // The class comes from the intent's component, and asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through creation and resume, and visible attaches its window
        // so the decor view gets a size.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.length() == 0) continue;
            activity.findViewById(activity.getResources().getIdentifier(id, "id", context.getPackageName())).performClick();
            // a scan loop restarts itself, so the looper runs a bounded number of tasks
            for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // what the app's worker threads fetch (a cloud building, for one) is shown before the render
        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).runOneTask();
            // Threads with default names "Thread-N" are joined for up to 20 seconds each. Rounds
            // alternate with looper runs because work a thread posts back to the main looper can
            // start further threads.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("Thread-")) t.join(20000);
            }
        }
        new File("target/screens").mkdirs();
        String base = cls.getSimpleName();
        render(activity.getWindow().getDecorView(), "target/screens/" + base + ".png");
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) render(dialog.getWindow().getDecorView(), "target/screens/" + base + "-dialog" + (++n) + ".png");
        }
    }

    static void render(View view, String file) throws Exception {
        // lay out what changed since the last frame, as the next frame would
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // Bitmap.createBitmap throws on a zero width or height, so a view with no size still gets
        // a 1-pixel image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== " + file);
        printTexts(view);
    }

    /**
     * Walks depth-first and skips a view that is not visible together with its whole subtree; only
     * non-empty TextView texts are printed.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
