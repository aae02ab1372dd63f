/*
 * Makes a preference click refresh the advanced settings through SettingsActivity and returns
 * false, so the click is not reported as handled.
 */
package com.fenrovia.indoorgps;

import android.preference.Preference;

class ActivationPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;
	ActivationPreferenceListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.updateAdvancedSettings();
		return false;
	}
}
