/*
 * Launches the welcome screen and checks its first-start phone-feature dialog. Pressing OK without
 * ticking the box lets the dialog come back on the next launch; ticking the box stops it. The
 * tests also check that the build-time label matches the installed package's modification time.
 * Finally they check that each button starts its screen with the expected extras, and that the
 * about screen shows the version line.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Finds a view by id under the given root and casts it to TextView.
     */
    static TextView text(View root, int id) { return (TextView) root.findViewById(id); }

    @Test
    public void phoneFeatureDialogIsShownUntilRememberedByItsBox() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // button1 is hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.button1).getVisibility());
        assertEquals("MY SAILS", text(activity.getWindow().getDecorView(), R.id.button3).getText().toString());

        // The latest dialog is the one shown during setup().
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the device's core count, and no sensors or BLE on the test device
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.textViewCores).getText().toString().matches("[0-9]+"));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.textViewComment).getText().toString().startsWith("Your phone seems not very good for BuildNGO, and also only can use wifi"));

        // OK without the box: shown again next time
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second launch, made without ticking the box, must show the dialog again.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.checkBoxPhoneFeature)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // remembered: the next start shows no new dialog
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The latest dialog is still the old instance, which proves the third launch showed none.
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void theBuildTimeShows() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String shown = text(activity.getWindow().getDecorView(), R.id.textViewBuildTime).getText().toString();
        // the minute the build made the package the app runs from
        long built = new File(activity.getApplicationInfo().sourceDir).lastModified();
        // The label is parsed with the default short date and time format, which keeps only
        // minutes. A two-minute window covers that truncation plus build delay, and the shown text
        // is the failure message.
        assertTrue(shown, Math.abs(SimpleDateFormat.getInstance().parse(shown).getTime() - built) < 120000);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.button3).performClick();
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudActivity.class.getName(), account.getComponent().getClassName());
        // The account button opens CloudActivity with FEELMAP set.
        assertTrue(account.getBooleanExtra("FEELMAP", false));
        activity.findViewById(R.id.button4).performClick();
        // The next button's intent must carry DEMO set to true.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("DEMO", false));
        activity.findViewById(R.id.imageView1).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());

        // The captured about intent is reused to build the about screen as the click would.
        Activity aboutScreen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The about text is expected as the first child of the content view.
        TextView content = (TextView) ((ViewGroup) aboutScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("IndoorGPS\nVersion 1.0 (build 1)", content.getText().toString());
    }
}
