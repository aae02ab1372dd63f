/*
 * Screen that scans nearby beacons and shows their signals as a bar graph, with controls for the
 * filter mode, the bar order and four tuning values. onCreate runs BaseActivity's setup first,
 * then swaps in its own layout. It copies the current values from BeaconReading and BeaconScanner
 * into the "default" preferences as strings, and loadSettings reads them back into text views and
 * seek bars. The scan button, radio groups, seek bars and scanner callback each get a listener
 * object that holds this activity. An admin-only menu locks or unlocks the bars, shows or hides
 * the settings panel, and reloads the values; pausing also reloads them and stops the scan.
 */
package com.fenrovia.indoorgps;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovia.engine.BeaconReading;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;

/**
 * Beacon scan and configuration activity.
 */
public class BeaconScanActivity extends BaseActivity {

	boolean scanning = false;

	/**
	 * Bars in signal order when set, else in the order received.
	 */
	boolean sortByPower = false;

	BeaconScanner scanner;

	Button scanButton;
	LinearLayout scanLayout;

	/**
	 * Graph view.
	 */
	GraphView graphView;

	GraphViewSeries chartData;

	GraphViewSeries.GraphViewSeriesStyle chartStyle;

    /**
     *  Radio group for filter mode selection.
     */
    RadioGroup sourceGroup;
    RadioButton radioRssi;
    RadioButton radioIir;
    /**
     *  Radio group for beacon list sort order.
     */
    RadioGroup sortGroup;
    RadioButton radioSortPower;
    RadioButton radioSortId;

    com.fenrovia.apfilter.BeaconFilter filter;

    TextView countText;
    TextView kfactorText;
    TextView pickDurationText;
    TextView throwDurationText;
    TextView initialDurationText;

    double kFactor;
    int pickDuration;
    int throwDuration;
    int initialDuration;

    SharedPreferences preferences;
    SeekBar seekBarKfactor;
    SeekBar seekBarPickDuration;
    SeekBar seekBarThrowDuration;
    SeekBar seekBarInitialDuration;

    boolean settingsVisible = false;
    LinearLayout settingPanel;
    /**
     * One handler instance, created with the activity, is shared by all four seek bars.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler(this);
    boolean settingsUnlocked = false;

        /**
         * Enables or disables the four bars together; the callers keep settingsUnlocked in step
         * with it.
         */
        void setSeekBarsEnabled(boolean isEnabled) {
            seekBarKfactor.setEnabled(isEnabled);
            seekBarPickDuration.setEnabled(isEnabled);
            seekBarThrowDuration.setEnabled(isEnabled);
            seekBarInitialDuration.setEnabled(isEnabled);
        }

        // Set the ranges of the seek bars.
        void applySeekBarRanges() {
            // kFactor is shown on this bar multiplied by 1000, so the bar covers 0 to 1.0 in steps
            // of 0.001. These maxima must be set before loadSettings calls setProgress, because a
            // progress above the current max is clamped. With the default max of 100, a
            // PickDuration of 800 would show as 100.
            seekBarKfactor.setMax(1000);
            seekBarPickDuration.setMax(5000);
            seekBarThrowDuration.setMax(20000);
            seekBarInitialDuration.setMax(20000);
        }

        void loadSettings() {
            // The empty default makes parseDouble and parseInt throw NumberFormatException, so
            // every key must be written before the first call, as onCreate does. apply() updates
            // the in-memory preferences at once, so values just written are readable here.
            kFactor = Double.parseDouble(preferences.getString("Kfactor", ""));
            pickDuration = Integer.parseInt(preferences.getString("PickDuration", ""));
            throwDuration = Integer.parseInt(preferences.getString("ThrowDuration", ""));
            initialDuration = Integer.parseInt(preferences.getString("InitialDuration", ""));

            kfactorText.setText(Double.toString(kFactor));
            pickDurationText.setText(Integer.toString(pickDuration));
            throwDurationText.setText(Integer.toString(throwDuration));
            initialDurationText.setText(Integer.toString(initialDuration));
            // The cast truncates, so a kFactor of 0.2999 gives 299. Values outside a bar's range
            // are clamped: a ThrowDuration of 25000 shows 25000 in the text but sits at 20000 on
            // the bar.
            seekBarKfactor.setProgress((int)(kFactor*1000));
            seekBarPickDuration.setProgress(pickDuration);
            seekBarThrowDuration.setProgress(throwDuration);
            seekBarInitialDuration.setProgress(initialDuration);
        }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity.onCreate has already inflated activity_main and bound its views and
		// location engine. This call replaces the screen content, so the view fields BaseActivity
		// found now refer to views that are not shown.
		setContentView(R.layout.activity_beacon_sacn);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preferences = getSharedPreferences("default",MODE_PRIVATE);

        // Each creation overwrites the stored strings with the live values from BeaconReading and
        // BeaconScanner. The preferences therefore mirror those values rather than carry earlier
        // edits across launches.
        preferences.edit().putString("Kfactor", Double.toString(BeaconReading.getKFactor())).apply();
        preferences.edit().putString("PickDuration", Integer.toString(BeaconScanner.getScanInterval())).apply();
        preferences.edit().putString("ThrowDuration", Integer.toString(BeaconScanner.getSmoothingWindow())).apply();
        preferences.edit().putString("InitialDuration", Integer.toString(BeaconScanner.getStaleTimeout())).apply();
        filter = new com.fenrovia.apfilter.BeaconFilter();

		// Create the beacon scanner.
		scanner = new BeaconScanner(this);

		// Set up the signal graph.
	    graphView = new BarGraphView(this, "");
	    graphView.getGraphViewStyle().setGridColor(0xff000000);
	    graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);

	    // The first argument is the top bound and the second the bottom, so bars are drawn against
	    // a fixed axis from -100 to -30 whatever values arrive.
	    graphView.setManualYAxisBounds(-30.0, -100.0);

	    graphView.getGraphViewStyle().setTextSize(23.0f);
	    graphView.getGraphViewStyle().setHorizontalLabelsColor(0xffffff00);
	    graphView.getGraphViewStyle().setVerticalLabelsColor(0xffffff00);
	    // This white replaces the black grid color set earlier; the grid style is also set twice
	    // to the same value.
	    graphView.getGraphViewStyle().setGridColor(this.getResources().getColor(R.color.white));
	    graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);

	    chartStyle = new GraphViewSeries.GraphViewSeriesStyle();

	    scanLayout = (LinearLayout) findViewById(R.id.scanlayout);
	    scanLayout.addView(graphView);

        settingPanel = (LinearLayout) findViewById((R.id.settingPanelLayout));
	    countText = (TextView) findViewById(R.id.countText);
		scanButton = (Button) findViewById(R.id.scanOnOffButton);
		scanButton.setText("START SCAN");
		scanButton.setOnClickListener(new ScanToggleListener(this));


        sourceGroup = (RadioGroup) findViewById(R.id.sourceGroup);
        radioRssi = (RadioButton) findViewById(R.id.radioRSSI);
        radioIir = (RadioButton) findViewById(R.id.radioIIR);
        // Both default checks are made before the listeners are attached, so they do not fire
        // them. Checking the ID option matches sortByPower's initial false.
        sourceGroup.check(radioIir.getId());
        sortGroup = (RadioGroup) findViewById(R.id.sortGroup);
        radioSortPower = (RadioButton) findViewById(R.id.radioSortPower);
        radioSortId = (RadioButton) findViewById(R.id.radioSortID);
        sortGroup.check(radioSortId.getId());
        sourceGroup.setOnCheckedChangeListener(new FilterModeListener(this));
        sortGroup.setOnCheckedChangeListener(new SortOrderListener(this));

		scanner.setCallback(new BeaconScanListener(this));

        seekBarKfactor = (SeekBar) findViewById(R.id.seekBarKfactor);
        seekBarPickDuration = (SeekBar) findViewById(R.id.seekBarPickDuration);
        seekBarThrowDuration = (SeekBar) findViewById(R.id.seekBarThrowDuration);
        seekBarInitialDuration = (SeekBar) findViewById(R.id.seekBarInitialDuration);
        kfactorText = (TextView) findViewById(R.id.KfactorText);
        pickDurationText = (TextView) findViewById(R.id.pickDurationText);
        throwDurationText = (TextView) findViewById(R.id.throwDurationText);
        initialDurationText = (TextView) findViewById(R.id.initialDurationText);

        // Configure seek bar ranges.
        applySeekBarRanges();
        // The bars' listeners are attached only after this call, so the setProgress calls in
        // loadSettings do not reach seekBarListener.
        loadSettings();

        seekBarKfactor.setOnSeekBarChangeListener(seekBarListener);
        seekBarPickDuration.setOnSeekBarChangeListener(seekBarListener);
        seekBarThrowDuration.setOnSeekBarChangeListener(seekBarListener);
        seekBarInitialDuration.setOnSeekBarChangeListener(seekBarListener);
        // settingsUnlocked starts false, so the bars start disabled. A true value here means the
        // bars are editable.
        setSeekBarsEnabled(settingsUnlocked);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_beacon_sacn, menu);

        // adminMode is a static flag read when the menu is built, so all three admin items show or
        // hide together.
        if (adminMode == true){
            menu.findItem(R.id.action_lock_setting).setVisible(true);
            menu.findItem(R.id.action_control_reset).setVisible(true);
            menu.findItem(R.id.action_show_setting).setVisible(true);
        }else{
            menu.findItem(R.id.action_lock_setting).setVisible(false);
            menu.findItem(R.id.action_control_reset).setVisible(false);
            menu.findItem(R.id.action_show_setting).setVisible(false);
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			// Consumed with no action, so the super implementation is not called for it.
			case R.id.action_settings:
				break;
			case R.id.action_lock_setting:
                // The icon shows the new state. After unlocking, the bars accept input and the
                // unlock icon appears; a second tap disables them and shows the lock icon again.
                if(settingsUnlocked == true){
                    setSeekBarsEnabled(false);
                    settingsUnlocked = false;
                    item.setIcon(R.drawable.lock);
                } else{
                    setSeekBarsEnabled(true);
                    settingsUnlocked = true;
                    item.setIcon(R.drawable.unlock);
                }
				break;
            case R.id.action_show_setting:
                if(settingsVisible == true) {
                    settingPanel.setVisibility(View.GONE);
                    settingsVisible = false;
                } else {
                    settingPanel.setVisibility(View.VISIBLE);
                    settingsVisible = true;
                }
                break;
            // Re-reads the four stored strings and sets the text and bars from them.
            case R.id.action_control_reset:
                loadSettings();
                break;
            default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

  @Override
  protected void onPause() {
    super.onPause();
        // Reloads the stored values into the text and bars before the scan is stopped. By this
        // point super.onPause has already released BaseActivity's media player, if there is one.
        loadSettings();
    scanner.stopScanning();
  }

  @Override
  protected void onResume() {
      super.onResume();
  }
}
