/*
 * Runs real sign-ins against a local cloud server. Before each test the server starts on a free
 * port over a temporary folder holding an accounts file, and the indoorgps.cloud.url property is
 * pointed at it. After each test the server stops, the static signed-in flag resets and the
 * property is cleared. The signIn helper fills both fields, presses sign in and pumps the main
 * looper until any progress dialog closes, so each assertion sees the finished outcome.
 */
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
import android.widget.TextView;

import cloudserver.CloudServer;

import com.fenrovia.indoorgps.BaseActivity;
import com.fenrovia.indoorgps.R;
import com.fenrovia.indoorgps.WelcomeActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in against the cloud server stand-in on a free local port (the building list, download and upload: CloudActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * JUnit deletes the temporary folder after each test, so accounts and data never carry over.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File data;
    CloudServer server;

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("cloud");
        // The accounts file maps each email to its password in properties format.
        write(new File(data, "accounts.properties"), "ann@example.com=secret\n");
        // Port 0 lets the system pick a free port, which port() then reports.
        server = CloudServer.start(0, data);
        System.setProperty("indoorgps.cloud.url", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // the signed-in flag is static, so the next test's app would start signed in
        BaseActivity.isLoggedIn = false;
        // Clearing the property stops later tests inheriting this port.
        System.clearProperty("indoorgps.cloud.url");
    }

    SignInActivity signIn(SignInActivity activity, String email, String password) throws Exception {
        activity.emailText.setText(email);
        activity.passwordText.setText(password);
        // The click handler is called directly with a null view.
        activity.onSignInClick(null);
        // the server's answer dismisses the progress with the outcome (bounded: 60 s)
        for (int i = 0; i < 3000 && activity.progress != null && activity.progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the progress dialog is still showing when the cap is reached.
        assertFalse(activity.progress != null && activity.progress.isShowing());
        return activity;
    }

    @Test
    public void signInChecksInputAndPasswordThenReturnsTheAccount() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // An invalid address sets a field error and never creates a progress dialog.
        signIn(activity, "not-an-address", "secret");
        assertEquals(activity.getString(R.string.wrongemail), activity.emailText.getError().toString());
        assertNull(activity.progress);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline case.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // No active network makes sign-in show the internet-needed dialog without contacting the
        // server.
        shadowOf(network).setActiveNetworkInfo(null);
        signIn(activity, "ann@example.com", "secret");
        assertEquals(activity.getString(R.string.dg_internet_need_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(activity.progress);
        shadowOf(network).setActiveNetworkInfo(connected);

        // A wrong password shows an alert and keeps the screen open.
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
        // The cookie is the session value the server returns.
        assertTrue(result.getStringExtra("cookie").startsWith("sid="));
        SharedPreferences prefs = activity.getSharedPreferences("signin", Context.MODE_PRIVATE);
        assertEquals("ann@example.com", prefs.getString("username", null));
        assertEquals("secret", prefs.getString("password", null));
        // signed in: the welcome screen offers the account
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("MY ACCOUNT", ((TextView) welcome.findViewById(R.id.button3)).getText().toString());
    }

    @Test
    public void signInWithTheServerUnreachableSaysThereIsNoNetwork() throws Exception {
        // Binding port 0 and closing the socket yields a port that normally has no listener, so
        // the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // This replaces the URL set in startServer; stopServer still clears it.
        System.setProperty("indoorgps.cloud.url", "http://127.0.0.1:" + closed.getLocalPort());
        SignInActivity activity = signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "ann@example.com", "secret");
        assertEquals(activity.getString(R.string.dg_internet_no_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
