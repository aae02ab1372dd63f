/*
 * Shows the cloud preference screen and sets up its account entry on creation. The entry's title
 * is the stored username or the sign-in text, and taps go to AccountClickListener. Sign-in screens
 * started with request code 1 come back to onActivityResult, which marks the host's result as OK
 * with userChanged set and closes the screen only after a successful sign-in.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * Preference screen of the cloud settings with the signed-in account.
 */
public class SettingsFragment extends PreferenceFragment {

	/**
	 * Set to true by LogoutClickListener when the account is logged out.
	 */
	boolean accountChanged;

	public void setupAccountPreference() {

		final SharedPreferences prefs = getActivity().getSharedPreferences("signin", Context.MODE_PRIVATE);
		final String username = prefs.getString("username", "");
		prefs.getString("password", "");

		final PreferenceScreen account = (PreferenceScreen) findPreference("account");

		assert (account != null);

		// An empty username, which is also the default when the key is missing, shows the sign-in
		// title.
		if (username.length() != 0) {
			account.setTitle(username);
		} else {
			account.setTitle(R.string.signin);
		}

		account.setOnPreferenceClickListener(new AccountClickListener(this, username, prefs));

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 1: {

			// The activity's own launch intent is reused as the result data, so its existing
			// extras go back to the caller as well.
			final Intent resultData = getActivity().getIntent();
			resultData.putExtra("userChanged", true);
			getActivity().setResult(Activity.RESULT_OK, resultData);

			// A cancelled sign-in keeps the settings open but still reports userChanged.
			if (resultCode == Activity.RESULT_OK) {
				getActivity().finish();
			}

		}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.cloud_preferences);
		// Must follow addPreferencesFromResource, because findPreference looks up the account
		// entry loaded from that XML.
		setupAccountPreference();
	}
}
