/*
 * Runs on the confirming click of the logout dialog. It clears the stored user name and password,
 * marks both BaseActivity and the account fragment as logged out, then finishes the fragment's
 * activity with RESULT_OK and a "logout" extra.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class LogoutDialogListener implements DialogInterface.OnClickListener {

	final AccountPreferenceClickListener owner;
	LogoutDialogListener(AccountPreferenceClickListener owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		owner.preferences.edit().putString("username", "").commit();
		owner.preferences.edit().putString("password", "").commit();
		BaseActivity.isLoggedIn = false;
		owner.owner.loggedOut = true;
		
		Intent intent = owner.owner.getActivity().getIntent();
		intent.putExtra("logout", true);
		owner.owner.getActivity().setResult(Activity.RESULT_OK, intent);
		owner.owner.getActivity().finish();
	}
	
}
