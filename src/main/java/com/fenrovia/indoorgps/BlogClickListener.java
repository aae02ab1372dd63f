/*
 * Handles the blog preference by sending a view intent for a fixed web address, and shows a toast
 * when no app can open it.
 */
package com.fenrovia.indoorgps;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

class BlogClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;
	BlogClickListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens the blog page in a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/blog"));
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "There is no browser installed.", Toast.LENGTH_SHORT).show();
		}
		// Returning false leaves the click unhandled as far as the preference is concerned, so its
		// default click handling still runs.
		return false;
	}
}
