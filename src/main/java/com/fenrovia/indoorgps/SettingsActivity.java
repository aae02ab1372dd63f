/*
 * Hosts the preference screen in a fragment and keeps each numeric setting's summary in step with
 * its stored value. The activity registers itself as a shared-preference listener in onCreate and
 * removes it in onDestroy. Every change to a watched key goes to the matching update method, which
 * validates the text and may write a corrected value back. onResume refreshes all summaries and
 * attaches click listeners to the fragment's preferences. Activation keys entered here are passed
 * to LicenseManager, and the advanced-settings box stays unchecked until its status reports
 * activated.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class SettingsActivity extends Activity implements OnSharedPreferenceChangeListener{
	
	private AccountPreferenceFragment prefsFragment;
	
	
	/**
	 * Parses the stored test count, falling back to 1 when the text is not a number and raising
	 * anything below 1 to 1, so "0" becomes 1. The corrected text is written back only when it
	 * differs; the change callback this triggers then finds matching text and stops.
	 */
	public void updateTestCountSummary(){
		EditTextPreference samplesEditText = (EditTextPreference)prefsFragment.findPreference("testcount_edittext_preference");
		if(samplesEditText != null){
			int current = 1;
			try{
				current = Integer.parseInt(samplesEditText.getText());
			}catch(Exception e){
				
			}
			
			if(current < 1){
				current = 1;
			}
			
			samplesEditText.setSummary("testcount: " + Integer.toString(current));
			if(samplesEditText.getText().compareTo(Integer.toString(current)) != 0){
				samplesEditText.setText(Integer.toString(current));
			}
		}
	}
	
	/**
	 * Uses the same parsing, default of 1 and floor of 1 as updateTestCountSummary, with a summary
	 * about samples per location.
	 */
	public void updateSamplesSummary(){
		EditTextPreference samplesEditText = (EditTextPreference)prefsFragment.findPreference("samples_edittext_preference");
		if(samplesEditText != null){
			int current = 1;
			try{
				current = Integer.parseInt(samplesEditText.getText());
			}catch(Exception e){
				
			}
			
			if(current < 1){
				current = 1;
			}
			
			samplesEditText.setSummary("collect " + Integer.toString(current) + " samples on each location");
			if(samplesEditText.getText().compareTo(Integer.toString(current)) != 0){
				samplesEditText.setText(Integer.toString(current));
			}
		}
	}
	
	/**
	 * Default and floor are both 100 ms here, so "50" or unparsable text is stored back as 100.
	 */
	public void updateWaitingSummary(){
		EditTextPreference waitingEditText = (EditTextPreference)prefsFragment.findPreference("waiting_edittext_preference");
		if(waitingEditText != null){
			int current = 100;
			try{
				current = Integer.parseInt(waitingEditText.getText());
			}catch(Exception e){
				
			}
			
			if(current < 100){
				current = 100;
			}
			
			waitingEditText.setSummary("Wait " + Integer.toString(current) + " ms going to next location");
			
			if(waitingEditText.getText().compareTo(Integer.toString(current)) != 0){
				waitingEditText.setText(Integer.toString(current));
			}
		}
	}
	
	/**
	 * Unparsable text falls back to 5, but a parsed value below 1 is raised only to 1, so "abc"
	 * gives 5 and "-3" gives 1.
	 */
	public void updateMeasurementPointsSummary(){
		EditTextPreference mPointsEditText = (EditTextPreference)prefsFragment.findPreference("measurementpoints_edittext_preference");
		if(mPointsEditText != null){
			int current = 5;
			try{
				current = Integer.parseInt(mPointsEditText.getText());
			}catch(Exception e){
				
			}
			
			if(current < 1){
				current = 1;
			}

			mPointsEditText.setSummary("Collect measurement points: " + Integer.toString(current));
			if(mPointsEditText.getText().compareTo(Integer.toString(current)) != 0){
				mPointsEditText.setText(Integer.toString(current));
			}
		}
	}
	
	public void updateActivationStatus(){
		PreferenceScreen statusTextView = (PreferenceScreen) prefsFragment.findPreference("activation_status_preference");
		if(statusTextView != null){
			statusTextView.setSummary(LicenseManager.getStatusMessage(this));
		}
	}
	
	public void applyActivationKey(){
		EditTextPreference keyEditText = (EditTextPreference) prefsFragment.findPreference("activationkey_edittext_preference");
		if(keyEditText != null){
			// Spaces, carriage returns and line feeds are removed from the entered key before use.
			String activationKey = (keyEditText.getText().replace(" ", "")).replace("\r", "").replace("\n", "");
			// Clearing the field fires onSharedPreferenceChanged for this key again; that nested
			// call sees an empty key and the check below keeps it from activating a second time.
			keyEditText.setText("");
			if(activationKey.compareTo("") != 0){
				int status = LicenseManager.activate(this, activationKey);
				// The returned status indexes STATUS_MESSAGES directly for the toast text.
				Toast.makeText(this, LicenseManager.STATUS_MESSAGES[status], Toast.LENGTH_SHORT).show();
						
				updateActivationStatus();
			}
		}
	}
	
	
	/**
	 * Checking the box without activation shows a warning and unchecks it. Whenever the box ends
	 * up unchecked, all summaries and the activation status are refreshed.
	 */
	public void updateAdvancedSettings(){
		CheckBoxPreference advancedCheck = (CheckBoxPreference)prefsFragment.findPreference("advanced_setting_preference");
		if(advancedCheck != null){
			if(advancedCheck.isChecked()){
				// status 0 means activated
				if( LicenseManager.getStatus(this) != 0){
					Toast.makeText(this, "To enable advanced setting, you need an activation key! Activation status:" + LicenseManager.getStatusMessage(this), Toast.LENGTH_LONG).show();
					advancedCheck.setChecked(false);
				}
			}
			
			if(advancedCheck.isChecked() == false){
				updateSamplesSummary();
				updateWaitingSummary();
				updateTestCountSummary();
				updateMeasurementPointsSummary();
				updateActivationStatus();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		prefsFragment = new AccountPreferenceFragment();
		// The fragment replaces the activity's whole content view, and every later lookup goes
		// through its findPreference with the result null-checked.
		getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();
	}
	
	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume(){
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		updateSamplesSummary();
		updateWaitingSummary();
		updateTestCountSummary();
		updateMeasurementPointsSummary();
		updateActivationStatus();
		
		PreferenceScreen require_preference = (PreferenceScreen)prefsFragment.findPreference("activation_require_preference");
		if(require_preference != null){
			require_preference.setOnPreferenceClickListener(new SendEmailPreferenceListener(this));
		}
		
		CheckBoxPreference enableAdvanced = (CheckBoxPreference)prefsFragment.findPreference("advanced_setting_preference");
		if(enableAdvanced != null){
			enableAdvanced.setOnPreferenceClickListener(new ActivationPreferenceListener(this));

			// Without activation, the advanced box is forced off each time the screen resumes.
			if(LicenseManager.getStatus(this) != 0){
				enableAdvanced.setChecked(false);
			}
		}
 	
		PreferenceScreen supportPreference = (PreferenceScreen)prefsFragment.findPreference("support");
		if(supportPreference != null){
			supportPreference.setOnPreferenceClickListener(new SupportClickListener(this));
		}
		
		PreferenceScreen aboutPreference = (PreferenceScreen)prefsFragment.findPreference("about");
		if(aboutPreference != null){
			aboutPreference.setOnPreferenceClickListener(new AboutUsPreferenceListener(this));
		}
		
		PreferenceScreen blogPreference = (PreferenceScreen)prefsFragment.findPreference("blog");
		if(blogPreference != null){
			blogPreference.setOnPreferenceClickListener(new BlogClickListener(this));
		}
		
		prefsFragment.setupAccountPreference();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only the listed keys get a reaction; any other changed key is ignored.
		if(key.equals("volume_preference")){
			ListPreference pref = (ListPreference)prefsFragment.findPreference(key);
			if(pref != null){
				pref.setSummary("ff");
				pref.setSummary(R.string.pref_volume_summary);
			}			
		}else if(key.equals("samples_edittext_preference")){
			updateSamplesSummary();
		}else if(key.equals("waiting_edittext_preference")){
			updateWaitingSummary();
		}else if(key.equals("testcount_edittext_preference")){
			updateTestCountSummary();
		}else if(key.equals("measurementpoints_edittext_preference")){
			updateMeasurementPointsSummary();
		}else if(key.equals("activation_status_preference")){
			updateActivationStatus();
		}else if(key.equals("activationkey_edittext_preference")){
			applyActivationKey();
		}
	}
}
