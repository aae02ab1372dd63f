/*
 * Exercises the settings screens through their preference fragment. pref looks a preference up by
 * key in the fragment held in android.R.id.content, click fires it as its row would, and enter
 * opens an edit-text dialog, types and confirms. The tests cover clamped and summarised recording
 * values, the licence refusal, and the intents started by the account, support and blog rows. They
 * also cover signing out from a signed-in state and the result the cloud settings screen returns
 * after a new sign-in.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    static <T extends Activity> T start(Class<T> cls) {
        // setup() carries the activity through create, start and resume, so its preference
        // fragment is attached before lookup.
        return Robolectric.buildActivity(cls).setup().get();
    }

    static Preference pref(Activity activity, String key) {
        // The cast assumes the preference fragment is the one placed in the content container.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** Clicks a preference as its row would. */
    static void click(Activity activity, String key) {
        // The owning preference screen is passed as the row's click handler would pass it.
        pref(activity, key).performClick(((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen());
    }

    /** Types a value into an edit-text preference's dialog and presses OK. */
    static void enter(Activity activity, String key, String text) {
        // Clicking first shows the dialog, so the edit text and dialog below are live.
        click(activity, key);
        EditTextPreference p = (EditTextPreference) pref(activity, key);
        p.getEditText().setText(text);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the change listeners run before the stored text or summary is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingValuesAreClampedAndSummarised() {
        SettingsActivity activity = start(SettingsActivity.class);
        // A count of 0 is expected to be stored as 1.
        enter(activity, "samples_edittext_preference", "0");
        assertEquals("1", ((EditTextPreference) pref(activity, "samples_edittext_preference")).getText());
        assertEquals("collect 1 samples on each location", pref(activity, "samples_edittext_preference").getSummary());
        // 50 ms is expected to be raised to 100 ms in the summary.
        enter(activity, "waiting_edittext_preference", "50");
        assertEquals("Wait 100 ms going to next location", pref(activity, "waiting_edittext_preference").getSummary());
        // A non-number is expected to leave the measurement-point count at 5.
        enter(activity, "measurementpoints_edittext_preference", "x");
        assertEquals("Collect measurement points: 5", pref(activity, "measurementpoints_edittext_preference").getSummary());
    }

    @Test
    public void licenceItemsShowTheRefusal() {
        SettingsActivity activity = start(SettingsActivity.class);
        assertEquals("NO_ACTIVATION_KEY", pref(activity, "activation_status_preference").getSummary());
        click(activity, "advanced_setting_preference");
        // The click is undone when there is no activation key, so the box stays unchecked.
        assertFalse(((CheckBoxPreference) pref(activity, "advanced_setting_preference")).isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To enable advanced setting, you need an activation key!"));
    }

    @Test
    public void accountSupportAndBlogItemsAct() {
        SettingsActivity activity = start(SettingsActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity takes started intents in order, so each assertion checks the
        // intent from the click just before it.
        click(activity, "account");
        assertEquals("com.fenrovia.sailscloud.SignInActivity", shadow.getNextStartedActivity().getComponent().getClassName());
        click(activity, "support");
        assertEquals("mailto:admin@company.example", shadow.getNextStartedActivity().getDataString());
        click(activity, "blog");
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

        Context context = RuntimeEnvironment.getApplication();
        // Stored credentials and the static signed-in flag are set before a fresh activity is
        // built, so the account row shows the user as its title.
        context.getSharedPreferences("signin", 0).edit().putString("username", "ann@x.example").putString("password", "pw").commit();
        BaseActivity.isLoggedIn = true;
        activity = start(SettingsActivity.class);
        assertEquals("ann@x.example", pref(activity, "account").getTitle());
        click(activity, "account");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signing out leaves an empty username rather than removing the key.
        assertEquals("", context.getSharedPreferences("signin", 0).getString("username", null));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("logout", false));
        assertTrue(activity.isFinishing());
        // signed out: the welcome screen offers the user's own maps again
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("MY SAILS", ((TextView) welcome.findViewById(R.id.button3)).getText().toString());
    }

    @Test
    public void cloudSettingsReportTheChangedUser() {
        CloudSettingsActivity activity = start(CloudSettingsActivity.class);
        click(activity, "account");
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenrovia.sailscloud.SignInActivity", signIn.getComponent().getClassName());
        // Delivering RESULT_OK from the sign-in screen makes the cloud settings screen report a
        // changed user and close.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("userChanged", false));
        assertTrue(activity.isFinishing());
    }
}
