/*
 * Handles a tap on the account preference. If the username is empty, it starts the sign-in screen
 * with request code 1; otherwise it shows a dialog titled with the username, whose logout button
 * hands off to LogoutClickListener.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.fenrovia.sailscloud.SignInActivity;

/**
 * Opens the sign-in screen, or offers to log out when an account is signed in.
 */
class AccountClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment fragment;

	final String username;

	final SharedPreferences prefs;

	AccountClickListener(final SettingsFragment fragment, final String username, final SharedPreferences prefs) {
		this.fragment = fragment;
		this.username = username;
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// An empty string means no account is stored; the username is the one read when this
		// listener was built, not a fresh read.
		if (username.length() == 0) {
			final Intent intent = new Intent(fragment.getActivity(), SignInActivity.class);
			fragment.startActivityForResult(intent, 1);
		} else {
			new AlertDialog.Builder(fragment.getActivity()).setTitle(username)
					.setNegativeButton(R.string.logout, new LogoutClickListener(this))
					.setPositiveButton(R.string.dg_yes, null).show();
		}

		// Returning false reports the click as not consumed by this listener.
		return false;
	}

}
