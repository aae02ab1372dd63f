/*
 * Activity whose only content is a SettingsFragment, placed in the root content view when it is
 * created.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the cloud settings fragment. The fragment puts userChanged on this activity's result
 * when the sign-in screen returns.
 */
public class CloudSettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace removes any fragment already in the content container before it adds the new
		// one.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
