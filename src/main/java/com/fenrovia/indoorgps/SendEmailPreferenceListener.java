/*
 * When the preference is clicked, opens a mail chooser for a send intent to the activation
 * mailbox, with the uuid from LicenseManager in the body. If no app can take the intent, a toast
 * says so instead.
 */
package com.fenrovia.indoorgps;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

class SendEmailPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;
	SendEmailPreferenceListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		String uuid = LicenseManager.getUuid(activity);
		String mailText = "The random uuid will be sent to admin@company.example to get activation key. \r\n" +"random uuid is:"+uuid;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);     
		// The message/rfc822 type limits the chooser to email apps.
		emailIntent.setType("message/rfc822") ;
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "admin@company.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "RSS Builder Activation Key Request");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);

		try {
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));  
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
