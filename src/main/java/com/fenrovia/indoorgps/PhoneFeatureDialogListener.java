/*
 * On a dialog button click, stores phone_features_is_shown as true in the welcome activity's
 * private preferences, but only if the dialog's checkbox is ticked. Otherwise nothing is written.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

class PhoneFeatureDialogListener implements DialogInterface.OnClickListener {
	
	final WelcomeActivity activity;
	final View view;
	PhoneFeatureDialogListener(WelcomeActivity activity, View view){
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(((CheckBox)view.findViewById(R.id.checkBoxPhoneFeature)).isChecked())
			activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("phone_features_is_shown", true).commit();
	}

}
