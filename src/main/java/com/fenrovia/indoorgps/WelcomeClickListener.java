/*
 * Sends taps on the welcome screen's buttons to other activities. Start and load both open
 * MainActivity, with a START or a LOAD extra. The account and demo buttons open CloudActivity with
 * FEELMAP or DEMO. The logo opens AboutUsActivity unless BaseActivity.aboutUsDisabled is set. Any
 * other view gets only the garbage-collection request.
 */
package com.fenrovia.indoorgps;

import android.content.Intent;
import android.view.View;

class WelcomeClickListener implements View.OnClickListener {
	final WelcomeActivity activity;
	WelcomeClickListener(WelcomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		System.gc();
		if(v == activity.startButton){
			Intent mapChooserIntent = new Intent(activity, MainActivity.class);
			mapChooserIntent.putExtra("START", true);
			activity.startActivity(mapChooserIntent);
		}
		else if(v == activity.loadButton){
			Intent mapChooserIntent = new Intent(activity, MainActivity.class);
			mapChooserIntent.putExtra("LOAD", true);
			activity.startActivity(mapChooserIntent);
		}else if(v == activity.accountButton){
			Intent uploadIntent = new Intent(activity, CloudActivity.class);
			uploadIntent.putExtra("FEELMAP", true);
			activity.startActivity(uploadIntent);
		}else if (v == activity.demoButton) {
			Intent freeMapIntent = new Intent(activity, CloudActivity.class);
			freeMapIntent.putExtra("DEMO", true);
			activity.startActivity(freeMapIntent);
		} else if(v == activity.logoView && !BaseActivity.aboutUsDisabled){
			Intent intent = new Intent(activity.getBaseContext(), AboutUsActivity.class);
			activity.startActivity(intent);
		}
	}
}
