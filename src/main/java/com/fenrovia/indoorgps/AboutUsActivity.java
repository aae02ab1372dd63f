/*
 * Shows one centred text view with the app name and, when the package info can be read, its
 * version name and version code.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * About screen: the app's name and its version and build.
 */
public class AboutUsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The string stays empty if the lookup fails, so the screen then shows the name above an
		// empty line.
		String build = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			build = "Version " + info.versionName + " (build " + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setText(getString(R.string.app_name) + "\n" + build);
		setContentView(text);
	}
}
