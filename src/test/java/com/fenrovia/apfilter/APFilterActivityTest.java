/*
 * Robolectric tests for the access point filter screen. setUp starts the activity with an invalid
 * licence key. The scan helper feeds fake wifi results, turns scanning on, steps the main looper
 * until the list adapter is replaced, then turns scanning off. licensedMenu places an inflated
 * options menu in the private optionsMenu field so items behind the licence gate can be clicked,
 * and answerFileDialog completes the FileDialog the activity started. The first test covers
 * grouping and selection; the second covers saving, loading and applying a filter and creating a
 * project folder.
 */
package com.fenrovia.apfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrovia.indoorgps.R;
import com.lamerman.FileDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class APFilterActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    APFilterActivity activity;
    ShadowWifiManager wifi;

    /**
     * Builds a fake scan result with only SSID, BSSID and signal level set; other fields keep
     * their defaults.
     */
    static ScanResult ap(String ssid, String bssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.level = level;
        return r;
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow lets the test set what getScanResults returns.
        wifi = shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        // as Main and Cloud start it unlicensed
        Intent start = new Intent(context, APFilterActivity.class).putExtra("installationclient", "keyinvalid");
        // setup runs create, start and resume, so the activity is fully shown before each test.
        activity = Robolectric.buildActivity(APFilterActivity.class, start).setup().get();
    }

    /** Delivers one scan with the given results while the toggle is on, then stops scanning. */
    void scan(ScanResult... results) {
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (ScanResult r : results) list.add(r);
        wifi.setScanResults(list);
        // The current adapter object is kept so a replacement can be detected. The assertion below
        // requires the activity to install a fresh adapter when results are listed.
        ExpandableListAdapter before = list().getExpandableListAdapter();
        activity.findViewById(R.id.scanToggleButton).performClick();
        // the scan loop restarts itself, so the looper runs only until the first results are listed
        for (int i = 0; i < 100 && list().getExpandableListAdapter() == before; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotSame(before, list().getExpandableListAdapter());
        // Turning scanning off and idling the looper drains pending tasks, so the next scan starts
        // from a stopped state.
        activity.findViewById(R.id.scanToggleButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    ExpandableListView list() { return (ExpandableListView) activity.findViewById(R.id.mExpandableListView); }

    String groupText(int i, int viewId) {
        // Builds a fresh group row with no recycled view, to read exactly what the list would
        // show.
        View row = list().getExpandableListAdapter().getGroupView(i, false, null, list());
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    void scanThreeAps() {
        // Two of the access points share the SSID Office and one stands alone, so the list should
        // show one two-member group and one single group.
        scan(ap("Office", "00:03:93:00:00:01", -40), ap("Office", "00:03:93:00:00:02", -60), ap("Cafe", "00:00:0c:00:00:03", -70));
    }

    /** The menu the licensed start inflates, given to the activity as its gate would: the items' code behind the gate. */
    Menu licensedMenu() {
        Menu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.activity_apfilter, menu);
        // optionsMenu is set by reflection. The later check that the filter item is checked reads
        // this same menu object.
        ReflectionHelpers.setField(activity, "optionsMenu", menu);
        return menu;
    }

    @Test
    public void scanListIsGroupedBySsidAndSelectable() {
        // unlicensed, the options menu is refused: it stays empty
        Menu refused = new RoboMenu(activity);
        // onCreateOptionsMenu still returns true but adds no items.
        assertTrue(activity.onCreateOptionsMenu(refused));
        assertEquals(0, refused.size());
        scanThreeAps();
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Office", groupText(0, R.id.group_tv));
        // A group with several access points shows a count line. A single one shows its BSSID,
        // level and a vendor name, and has no child rows.
        assertEquals("2 APs found", groupText(0, R.id.group_subtv));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Cafe", groupText(1, R.id.group_tv));
        assertTrue(groupText(1, R.id.group_subtv).startsWith("00:00:0c:00:00:03 -70 dBm"));
        assertTrue(groupText(1, R.id.group_subtv).contains("Cisco"));
        assertEquals(0, adapter.getChildrenCount(1));

        // the group box selects the group, a child box one AP
        View row = adapter.getGroupView(0, false, null, list());
        row.findViewById(R.id.checkgroup).performClick();
        assertTrue(activity.scanModel.groups.get(0).selected);
        View child = adapter.getChildView(0, 1, false, null, list());
        // While the group is selected, its children's boxes are disabled.
        assertFalse(child.findViewById(R.id.checkchild).isEnabled());
        // Clicking the group box again deselects it and re-enables the child boxes, so a single
        // access point can then be activated.
        row.findViewById(R.id.checkgroup).performClick();
        adapter.getChildView(0, 1, false, null, list()).findViewById(R.id.checkchild).performClick();
        assertTrue(activity.scanModel.groups.get(0).members.get(1).active);

        // behind the gate: what the select all, unselect and clear items call
        ShadowActivity sa = shadowOf(activity);
        // Select all selects every group and clears the per-access-point active marks, as the next
        // two asserts show.
        sa.clickMenuItem(R.id.menu_selectall);
        assertTrue(activity.scanModel.groups.get(1).selected);
        assertFalse(activity.scanModel.groups.get(0).members.get(1).active);
        sa.clickMenuItem(R.id.menu_unselect);
        assertFalse(activity.scanModel.groups.get(0).selected);
        // Clearing empties both the model and the list.
        sa.clickMenuItem(R.id.menu_cleara);
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
    }

    /**
     * Searches a view tree depth first for the first view of the given type. When text is not
     * null, the view's text must match too, and the cast assumes a text-matched type is a
     * TextView.
     */
    static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the FileDialog that the activity started, types a name and hands its result back. */
    void answerFileDialog(String dir, String typedName) {
        // Takes the pending start-for-result request, checks that it targets FileDialog, and
        // points the dialog at the given folder.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileDialog.class.getName(), request.getComponent().getClassName());
        request.putExtra("START_PATH", dir);
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, request).setup().get();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, null)).setText(typedName);
        // The typed name is submitted with the Create button. The chosen path then goes back to
        // the activity through onActivityResult.
        find(dialog.getWindow().getDecorView(), Button.class, "Create").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The original request intent is passed so the result matches the request code the
        // activity used.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
    }

    @Test
    public void filterIsSavedLoadedAndApplied() throws Exception {
        File site = tmp.newFolder("site");
        Menu menu = licensedMenu();
        scanThreeAps();
        // Only Office is selected, so the saved file should list its access point and leave out
        // Cafe.
        activity.scanModel.groups.get(0).selected = true;
        shadowOf(activity).clickMenuItem(R.id.menu_savewififilter);
        answerFileDialog(site.getPath(), "ap");
        String xml = new String(Files.readAllBytes(new File(site, "ap.xml").toPath()), StandardCharsets.UTF_8);
        // The location attribute is the name of the folder the file was saved in.
        assertTrue(xml.contains("<WiFiAPList location=\"site\">"));
        // The id is the BSSID read as a long: 00:03:93:00:00:01 is written as the decimal value of
        // 0x000393000001.
        assertTrue(xml.contains("<ap id=\"" + 0x000393000001L + "\" ssid=\"Office\" />"));
        assertFalse(xml.contains("Cafe"));
        // Saving also turns the filter on and checks its menu item.
        assertTrue(activity.wifiFilterOn);
        assertTrue(menu.findItem(R.id.menu_wififilter).isChecked());

        // Toggling the item turns the filter off, so only the load below can turn it on again.
        shadowOf(activity).clickMenuItem(R.id.menu_wififilter);
        assertFalse(activity.wifiFilterOn);
        shadowOf(activity).clickMenuItem(R.id.menu_loadwififilter);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Here the FileDialog is skipped: a result whose RESULT_PATH points at the saved file is
        // handed back directly.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", new File(site, "ap.xml").getPath()));
        assertTrue(activity.wifiFilterOn);
        // The loaded filter's name equals the location written when it was saved.
        assertEquals("site", activity.filterConfig.filterName);

        // with the filter on, only the saved APs are listed
        scan(ap("Office", "00:03:93:00:00:01", -45), ap("Cafe", "00:00:0c:00:00:03", -50));
        // Cafe is not in the saved filter, so only the Office group is listed.
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Office", groupText(0, R.id.group_tv));

        // a new project folder gets aplist.xml and index.xml
        activity.scanModel.groups.get(0).selected = true;
        shadowOf(activity).clickMenuItem(R.id.menu_initialproject);
        // The typed name becomes a new folder under the temporary root.
        answerFileDialog(tmp.getRoot().getPath(), "proj");
        File proj = new File(tmp.getRoot(), "proj");
        assertTrue(new String(Files.readAllBytes(new File(proj, "aplist.xml").toPath()), StandardCharsets.UTF_8).contains("location=\"proj\""));
        String index = new String(Files.readAllBytes(new File(proj, "index.xml").toPath()), StandardCharsets.UTF_8);
        // The map id is the Java hashCode of the project name.
        assertTrue(index.contains("<map name=\"proj\" id=\"" + "proj".hashCode() + "\">"));
        assertTrue(index.contains("<read filepath=\"aplist.xml\" type=\"wifiaplist\" />"));
    }
}
