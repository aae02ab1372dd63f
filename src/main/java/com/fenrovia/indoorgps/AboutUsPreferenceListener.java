/*
 * Opens AboutUsActivity when a settings preference is clicked. The intent is built from the
 * activity's base context, and the method returns false, so the click is not reported as handled.
 */
package com.fenrovia.indoorgps;

import android.content.Intent;
import android.preference.Preference;

class AboutUsPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;
	AboutUsPreferenceListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
    	Intent intent = new Intent(activity.getBaseContext(), AboutUsActivity.class);
    	activity.startActivity(intent);
		return false;
	}
}
