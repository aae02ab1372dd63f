package com.fenrovia.sailscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.fenrovia.cookie.Building;
import com.fenrovia.cookie.CloudMapClient;
import com.fenrovia.cookie.Credentials;
import com.fenrovia.cookie.Floor;
import com.fenrovia.cookie.ResultCallback;
import com.fenrovia.indoorgps.BaseActivity;
import com.fenrovia.indoorgps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in, building list, download and upload against the cloud server stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File data;
    CloudServer server;

    /** Collects the callbacks a client call makes on its worker thread. */
    static class Result implements ResultCallback {
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

        public void onSuccess(String msg) { queue.add("ok:" + msg); }

        public void onError(String msg) { queue.add("error:" + msg); }

        String await() throws InterruptedException { return queue.poll(20, TimeUnit.SECONDS); }
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static File zip(File file, String name, String text) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
        return file;
    }

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("cloud");
        write(new File(data, "accounts.properties"), "ann@example.com=secret\n");
        write(new File(data, "buildings/hall/building.properties"), "name=City Hall\ndesc=Town centre\npub=true\n");
        write(new File(data, "buildings/hall/F1/floor.properties"), "name=1F\nlayer=1\n");
        write(new File(data, "buildings/hall/B1/floor.properties"), "name=B1\nlayer=-1\n");
        write(new File(data, "buildings/hall/index.xml"), "<sailsbuilding/>");
        write(new File(data, "buildings/mall/building.properties"), "name=Harbour Mall\ndesc=Shops\n");
        write(new File(data, "buildings/mall/F1/floor.properties"), "name=1F\nlayer=1\n");
        zip(new File(data, "mapzips/mall.zip"), "F1/map.xml", "<map/>");
        server = CloudServer.start(0, data);
        System.setProperty("indoorgps.cloud.url", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // the signed-in flag is static, so the next test's app would start signed in
        BaseActivity.isLoggedIn = false;
        System.clearProperty("indoorgps.cloud.url");
    }

    SignInActivity signIn(SignInActivity activity, String email, String password) throws Exception {
        activity.emailText.setText(email);
        activity.passwordText.setText(password);
        activity.onSignInClick(null);
        for (int i = 0; i < 500 && activity.progress != null && activity.progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void signInChecksInputAndPasswordThenReturnsTheAccount() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn(activity, "not-an-address", "secret");
        assertEquals(activity.getString(R.string.wrongemail), activity.emailText.getError().toString());
        assertNull(activity.progress);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        signIn(activity, "ann@example.com", "secret");
        assertEquals(activity.getString(R.string.dg_internet_need_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(activity.progress);
        shadowOf(network).setActiveNetworkInfo(connected);

        signIn(activity, "ann@example.com", "wrong");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Incorrect username or password!!", shadowOf(alert).getMessage().toString());
        assertFalse(activity.isFinishing());

        signIn(activity, "ann@example.com", "secret");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ann@example.com", result.getStringExtra("username"));
        assertEquals("secret", result.getStringExtra("password"));
        assertTrue(result.getStringExtra("cookie").startsWith("sid="));
        SharedPreferences prefs = activity.getSharedPreferences("signin", Context.MODE_PRIVATE);
        assertEquals("ann@example.com", prefs.getString("username", null));
        assertEquals("secret", prefs.getString("password", null));
    }

    @Test
    public void signInWithTheServerUnreachableSaysThereIsNoNetwork() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("indoorgps.cloud.url", "http://127.0.0.1:" + closed.getLocalPort());
        SignInActivity activity = signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "ann@example.com", "secret");
        assertEquals(activity.getString(R.string.dg_internet_no_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buildingListComesFromTheServerAndSearchFiltersIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudMapClient client = new CloudMapClient(activity);
        // No cookie yet: the server's redirect makes the client sign in and ask again.
        client.setCredentials(new Credentials("ann@example.com", "secret"));
        Result result = new Result();
        client.loadBuildings(result);
        assertEquals("ok:", result.await());

        BuildingListDialog dialog = new BuildingListDialog(activity);
        dialog.setBuildings(client.getBuildings());
        dialog.show();
        ListView list = dialog.buildingListView;
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        Building hall = dialog.getBuilding(0);
        assertEquals("City Hall", hall.name);
        assertEquals(1, hall.upfloor);
        assertEquals(1, hall.downfloor);
        assertNull(hall.mapzipUrl);
        assertEquals("Town centre",
                ((TextView) list.getChildAt(0).findViewById(ViewIds.textViewBuildingDesc)).getText().toString());

        dialog.searchText.setText("mall");
        assertEquals(1, list.getCount());
        assertEquals("Harbour Mall", dialog.getBuilding(0).name);
        assertEquals("1", ((TextView) dialog.findViewById(ViewIds.searchCountText)).getText().toString());
    }

    @Test
    public void uploadsReachTheServerAndTheBuiltPackageDownloadsUnpacked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudMapClient client = new CloudMapClient(activity);
        Credentials credentials = new Credentials("ann@example.com", "secret");
        credentials.setCookie(((NameValuePair) CloudMapClient.login("ann@example.com", "secret").get(1)).getValue());
        client.setCredentials(credentials);
        Result result = new Result();
        client.loadBuildings(result);
        assertEquals("ok:", result.await());
        client.setCurrentBuilding((Building) client.getBuildings().get(0));
        client.loadFloors(result);
        assertEquals("ok:", result.await());
        Floor ground = (Floor) client.getFloors().get(1);
        assertEquals(1, ground.layer);

        client.uploadMapzip(zip(tmp.newFile("rss.zip"), "rss1.xml", "<rss/>"), ground.id, result);
        assertEquals("ok:", result.await());
        File beacons = tmp.newFile("beaconlist.xml");
        write(beacons, "<beacons/>");
        client.uploadBeaconList(beacons, result);
        assertEquals("ok:", result.await());
        client.packageMapzip(result);
        assertEquals("ok:", result.await());
        ZipFile pack = new ZipFile(new File(data, "mapzips/hall.zip"));
        assertEquals(3, Collections.list(pack.entries()).size());
        assertTrue(pack.getEntry("F1/rss1.xml") != null && pack.getEntry("beaconlist.xml") != null);
        pack.close();

        client.loadBuildings(result);
        assertEquals("ok:", result.await());
        Building hall = (Building) client.getBuildings().get(0);
        client.setCurrentBuilding(hall);
        client.downloadMapzip(result);
        assertEquals("ok:", result.await());
        File dir = new File(activity.getFilesDir(), "SAILSMap/hall");
        assertEquals("<rss/>", new String(Files.readAllBytes(new File(dir, "F1/rss1.xml").toPath()), StandardCharsets.UTF_8));
        assertEquals("<sailsbuilding/>", new String(Files.readAllBytes(new File(dir, "index.xml").toPath()), StandardCharsets.UTF_8));
    }
}
