/*
 * Handles taps on the account preference, where the username captured at construction chooses
 * between starting sign-in and showing an account dialog. LogoutDialogListener is given this
 * object, along with its owner and preferences.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.fenrovia.sailscloud.SignInActivity;

@SuppressWarnings("deprecation")
class AccountPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final AccountPreferenceFragment owner;
	final String username;
	final SharedPreferences preferences;
	AccountPreferenceClickListener(AccountPreferenceFragment owner, String username, SharedPreferences preferences){
		this.owner = owner;
		this.username = username;
		this.preferences = preferences;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// When signed out, this opens SignInActivity with request code 1, which onActivityResult
		// handles. When signed in, it shows a dialog whose negative button logs out and whose
		// positive button only closes.
		if(username.length() == 0){
			Intent intent = new Intent(owner.getActivity(), SignInActivity.class);
			owner.startActivityForResult(intent, 1);
		}
		else{
			new AlertDialog.Builder(owner.getActivity())
			.setTitle(username)
			.setNegativeButton(R.string.logout, new LogoutDialogListener(this))
			.setPositiveButton(R.string.dg_yes, null)
			.show();
		}
		// Returning false reports the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}
}
