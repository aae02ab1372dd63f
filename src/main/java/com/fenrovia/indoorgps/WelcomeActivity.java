/*
 * Runs the start screen: every button and the logo share one click listener, the start and load
 * buttons are hidden, the account button is labelled by login state, and the build time is shown.
 * On resume it may show a one-off dialog that rates the phone by checking CPU core count, compass,
 * gyroscope and Bluetooth LE support. The dialog marks each missing item and chooses a warning
 * text to match.
 */
package com.fenrovia.indoorgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WelcomeActivity extends Activity {
	Button startButton, loadButton, accountButton, demoButton;
	ImageView logoView;

	/**
	 * Stops the dialog from being rebuilt on every later onResume of this same instance, such as
	 * after returning from another screen.
	 */
	boolean featureDialogShown = false;
	
	OnClickListener clickListener = new WelcomeClickListener(this);
	
	/**
	 * Counts the entries under /sys/devices/system/cpu that CpuFilter accepts. Any exception
	 * yields 1, including the NullPointerException raised when listFiles returns null for an
	 * unreadable directory.
	 */
	private int countCpuCores() {
	    try {
	        File dir = new File("/sys/devices/system/cpu/");
	        File[] files = dir.listFiles(new CpuFilter(this));

	        return files.length;
	    } catch(Exception e) {
	        return 1;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		startButton = (Button) this.findViewById(R.id.button1);
		loadButton = (Button) this.findViewById(R.id.button2);
		accountButton = (Button)this.findViewById(R.id.button3);
		demoButton = (Button)this.findViewById(R.id.button4);
		
		startButton.setOnClickListener(clickListener);
		loadButton.setOnClickListener(clickListener);
		demoButton.setOnClickListener(clickListener);
		accountButton.setOnClickListener(clickListener);
		
		// Start and load are wired above but hidden here, so at first only the account and demo
		// buttons and the logo respond.
		startButton.setVisibility(View.GONE);
		loadButton.setVisibility(View.GONE);

		if(BaseActivity.isLoggedIn == true){
			accountButton.setText("MY ACCOUNT");
		}else{
			accountButton.setText("MY SAILS");
		}
		logoView = (ImageView)findViewById(R.id.imageView1);
		logoView.setOnClickListener(clickListener);
		
		try {
			// The build time shown is the timestamp of the classes.dex entry inside the installed
			// package file; any failure leaves the text view as laid out.
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
		    ZipFile zf = new ZipFile(ai.sourceDir);
		    ZipEntry ze = zf.getEntry("classes.dex");
		    zf.close();
		    long time = ze.getTime();
		    String s = SimpleDateFormat.getInstance().format(new java.util.Date(time));
		    ((TextView)findViewById(R.id.textViewBuildTime)).setText(s);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.welcome, menu);
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		boolean showPhoneFeature = false;
		
		// Mode 0 keeps the preference file private to the app, and getPreferences reads this
		// activity's own file.
		SharedPreferences pref = this.getPreferences(0);
		boolean isShown = pref.getBoolean("phone_features_is_shown", false);
		
		if(isShown == false && this.featureDialogShown == false){
			featureDialogShown = true;
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
			
			final View textEntryView = getLayoutInflater().inflate(R.layout.smartphonefeature, null);
			builder.setView(textEntryView);
			builder.setPositiveButton("OK", new PhoneFeatureDialogListener(this, textEntryView));			
			
			int cores = this.countCpuCores();
			
			((TextView)textEntryView.findViewById(R.id.textViewCores)).setText(Integer.toString(cores));
			
			// Fewer than two cores, or a missing compass or gyroscope, each swap in the no icon
			// and set showPhoneFeature so the warning text is used.
			if(cores < 2){			
				((ImageView)textEntryView.findViewById(R.id.imageViewCores)).setImageDrawable(getResources().getDrawable(R.drawable.noicon));
				showPhoneFeature = true;
			}

			SensorManager sensorManager = (SensorManager)getSystemService(android.content.Context.SENSOR_SERVICE);
			List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
			
			boolean hasCompass = false, hasGyro = false;
			for(int index = 0; index < deviceSensors.size(); index++){
				Sensor sensor = deviceSensors.get(index);
				if(sensor.getType() == Sensor.TYPE_GYROSCOPE){
					hasGyro = true;
				}
				if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
					hasCompass = true;
				}
			}
			if(hasCompass == false){
				((ImageView)textEntryView.findViewById(R.id.imageViewCompass)).setImageDrawable(getResources().getDrawable(R.drawable.noicon));
				showPhoneFeature = true;
			}
			
			if(hasGyro == false){
				((ImageView)textEntryView.findViewById(R.id.imageViewGyro)).setImageDrawable(getResources().getDrawable(R.drawable.noicon));
				showPhoneFeature = true;
			}
			
			if(showPhoneFeature == true){
				((TextView)textEntryView.findViewById(R.id.textViewComment)).setText("Your phone seems not very good for BuildNGO, maybe you should try it on another phone!");
				((TextView)textEntryView.findViewById(R.id.textViewComment)).setTextColor(0xFFCC0000);
			}
			
			// Missing Bluetooth LE marks its icon and replaces any earlier comment with one of two
			// texts, picked by whether another check already failed.
			if(getPackageManager().hasSystemFeature(
			         PackageManager.FEATURE_BLUETOOTH_LE) == false){
			    //NO BLE
				((ImageView)textEntryView.findViewById(R.id.imageViewBTLE)).setImageDrawable(getResources().getDrawable(R.drawable.noicon));
				
				if(showPhoneFeature){
					((TextView)textEntryView.findViewById(R.id.textViewComment)).setText("Your phone seems not very good for BuildNGO, and also only can use wifi to construct locating data. We suggest maybe you should try it on another phone will be better! Thanks.");
					((TextView)textEntryView.findViewById(R.id.textViewComment)).setTextColor(0xFFCC0000);
				}else{
					((TextView)textEntryView.findViewById(R.id.textViewComment)).setText("Your phone is good for BuildNGO, but only can use wifi to construct locating data. If you want to build BLE signal, you should try it on another phone. Thanks.");
					((TextView)textEntryView.findViewById(R.id.textViewComment)).setTextColor(0xFFCC0000);
				}
				
			}
			
			// The built dialog is always shown, even when every check passes and the layout's own
			// comment text is left in place.
			builder.show();
		}
	}
}
