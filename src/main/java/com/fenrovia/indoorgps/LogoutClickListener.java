/*
 * Logs out from the account dialog. It blanks the stored username and password, clears the shared
 * login flag, marks the fragment's account as changed and opens sign-in with request code 1, which
 * SettingsFragment.onActivityResult handles.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenrovia.sailscloud.SignInActivity;

class LogoutClickListener implements DialogInterface.OnClickListener {

	final AccountClickListener parent;

	LogoutClickListener(final AccountClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Blank strings, not removed keys, mark the signed-out state, since setupAccountPreference
		// treats an empty username as no account.
		parent.prefs.edit().putString("username", "").commit();
		parent.prefs.edit().putString("password", "").commit();
		BaseActivity.isLoggedIn = false;

		parent.fragment.accountChanged = true;

		final Intent intent = new Intent(parent.fragment.getActivity(), SignInActivity.class);
		parent.fragment.startActivityForResult(intent, 1);
	}

}
