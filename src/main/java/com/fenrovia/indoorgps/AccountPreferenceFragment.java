/*
 * Shows the account entry from the preferences XML, titled with the stored user name or with the
 * sign-in string, and hands its clicks to AccountPreferenceClickListener. When request code 1
 * returns, the host activity's result is set to RESULT_OK with a "userChanged" extra, and the
 * activity finishes only if that request succeeded.
 */
package com.fenrovia.indoorgps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

@SuppressLint("NewApi")
public class AccountPreferenceFragment extends PreferenceFragment {
	boolean loggedOut = false;

	public void setupAccountPreference(){
		SharedPreferences preferences = getActivity().getSharedPreferences("signin",
				Context.MODE_PRIVATE);

		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");

		PreferenceScreen account = (PreferenceScreen)findPreference("account");
		assert account != null;

		// A missing name reads back as the empty default, so the sign-in string is shown in its
		// place.
		if(username.length() != 0)
			account.setTitle(username);
		else
			account.setTitle(R.string.signin);

		account.setOnPreferenceClickListener(new AccountPreferenceClickListener(this, username, preferences));
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
		{
			// The result is set whatever resultCode is, so the caller hears of the change even
			// when this activity stays open.
			Intent intent = getActivity().getIntent();
			intent.putExtra("userChanged", true);
			getActivity().setResult(Activity.RESULT_OK, intent);
			if(resultCode == Activity.RESULT_OK){
				getActivity().finish();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Runs after addPreferencesFromResource, because findPreference needs the inflated
		// "account" entry.
		setupAccountPreference();
	}
}
