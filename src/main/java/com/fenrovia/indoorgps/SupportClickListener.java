/*
 * When the settings preference is tapped, opens a mail composer for support with the subject
 * prefilled. If no app can take the intent, it shows a toast instead.
 */
package com.fenrovia.indoorgps;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

class SupportClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;
	SupportClickListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// A mailto: URI with ACTION_SENDTO offers only mail apps, addressed to the support mail.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:admin@company.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Support");
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
		// Returning false reports the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}
}
