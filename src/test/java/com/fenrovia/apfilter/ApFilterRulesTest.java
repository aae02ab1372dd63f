/*
 * Checks the access-point filter in three ways. An AP list is written to XML and read back into a
 * FilterConfig as include rules. Vendors are looked up in the bundled OUI table. Include and
 * exclude rules are combined when applied to a scan. Each test builds its own FilterConfig, so no
 * rule state carries from one test to the next, and the scan entries come from
 * APFilterActivityTest.ap.
 */
package com.fenrovia.apfilter;

import android.net.wifi.ScanResult;

import com.fenrovia.engine.AccessPoint;
import com.fenrovia.indoorgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenrovia.apfilter.APFilterActivityTest.ap;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ApFilterRulesTest {
    @Test
    public void apListXmlIsReadBackAsIncludeRules() throws Exception {
        List<AccessPoint> aps = new ArrayList<AccessPoint>();
        aps.add(new AccessPoint(AccessPoint.macToLong("00:1a:2b:3c:4d:5e"), "Lab"));
        aps.add(new AccessPoint(0, "NoId"));
        String xml = ApListXml.toApListXml(aps, "Hall");
        FilterConfig config = new FilterConfig();
        // The XML is fed back through a UTF-8 byte stream so that readApList parses exactly what
        // toApListXml produced, and the name "Hall" comes back as the filter name.
        new ApListXml(config).readApList(new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertEquals("Hall", config.filterName);
        // the id 0 entry is dropped
        assertEquals(1, config.rules.size());
        assertEquals(0x001A2B3C4D5EL, config.rules.get(0).mac);
        assertEquals("Lab", config.rules.get(0).ssid);
        // Mode 1 is the value the include rules below are added with; the exclusion uses 0.
        assertEquals(1, config.rules.get(0).mode);
    }

    @Test
    public void ouiTableLooksUpVendors() throws Exception {
        OuiVendorTable table = new OuiVendorTable(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.vendor));
        assertTrue(table.lookupVendor("00:03:93:12:34:56").contains("Apple"));
        // An address whose first three bytes are not in the table gives the empty string, not
        // null.
        assertEquals("", table.lookupVendor("ff:ff:fe:00:00:01"));
    }

    @Test
    public void rulesIncludeThenExclude() {
        ScanResult lab = ap("Lab", "00:1a:2b:3c:4d:5e", -50);
        ScanResult lab2 = ap("Lab", "00:1a:2b:00:00:01", -60);
        ScanResult guest = ap("Guest", "00:1a:2c:00:00:02", -60);
        List<ScanResult> scan = Arrays.asList(lab, lab2, guest);
        FilterConfig config = new FilterConfig();
        // With no rules nothing passes, so an empty config yields an empty list.
        assertTrue(config.applyRules(scan).isEmpty());
        // An SSID-only rule (mac 0, no prefix) matches both "Lab" entries at any address and keeps
        // their scan order.
        config.addRule(0, "Lab", null, 1);
        assertEquals(Arrays.asList(lab, lab2), config.applyRules(scan));
        // The prefix "00:1a:2b" includes both lab addresses but misses guest's 00:1a:2c. The
        // exact-MAC mode 0 rule then removes lab2, so an exclusion wins over two matching
        // includes.
        config.addRule(0, null, "00:1a:2b", 1).addRule(AccessPoint.macToLong("00:1a:2b:00:00:01"), null, null, 0);
        assertEquals(Arrays.asList(lab), config.applyRules(scan));
    }

    @Test
    public void vendorAndSsidExclusion() throws Exception {
        OuiVendorTable table = new OuiVendorTable(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.vendor));
        ScanResult phone = ap("Hotspot", "00:03:93:00:00:01", -50);
        ScanResult router = ap("Office", "00:00:0c:00:00:02", -50);
        ScanResult odd = ap("a<b", "00:00:0c:00:00:03", -50);
        // The phone goes by its vendor entry. The "a<b" and empty SSIDs go too, although they
        // share the router's prefix, so only the router is left.
        assertEquals(Arrays.asList(router), new FilterConfig().excludeVendors(Arrays.asList(phone, router, odd, ap("", "00:00:0c:00:00:04", -50)), table));
    }
}
