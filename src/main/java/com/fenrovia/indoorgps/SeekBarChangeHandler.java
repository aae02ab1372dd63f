/*
 * Pushes the scan activity's seek bar positions into live settings. Each recognised bar stores its
 * value on the activity, echoes it in a text view and passes it to BeaconReading or BeaconScanner;
 * bars with other ids are ignored.
 */
package com.fenrovia.indoorgps;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.fenrovia.engine.BeaconReading;

class SeekBarChangeHandler implements OnSeekBarChangeListener {

	final BeaconScanActivity activity;

	/**
	 * Initializes with the Activity to redraw.
	 */
	SeekBarChangeHandler(BeaconScanActivity bsa) {
		activity = bsa;
	}

	/**
	 * Do nothing
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Do nothing
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * update the status
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {


		progress = seekBar.getProgress();
		switch (seekBar.getId()){
		case R.id.seekBarKfactor:
			// The bar's integer range is scaled down by 1000, so progress 2500 gives a k factor of
			// 2.5.
			activity.kFactor = progress/1000.0;
			activity.kfactorText.setText(Double.toString(activity.kFactor));
			/**
			 * update k factor
			 */
			BeaconReading.setKFactor(activity.kFactor);
			break;
		case R.id.seekBarPickDuration:
			// The other three bars pass their raw progress through unscaled.
			activity.pickDuration = progress;
			activity.pickDurationText.setText(Integer.toString(activity.pickDuration));
			BeaconScanner.setScanInterval(activity.pickDuration);
			break;
		case R.id.seekBarThrowDuration:
			activity.throwDuration = progress;
			activity.throwDurationText.setText(Integer.toString(activity.throwDuration));
			BeaconScanner.setSmoothingWindow(activity.throwDuration);
			break;
		case R.id.seekBarInitialDuration:
			activity.initialDuration = progress;
			activity.initialDurationText.setText(Integer.toString(activity.initialDuration));
			BeaconScanner.setStaleTimeout(activity.initialDuration);
			break;
		}
	}

}
