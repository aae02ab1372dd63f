/*
 * A beacon scanner that keeps, for each kept scan, the filtered results, the compass heading and
 * an upright flag in parallel lists, with count matching their length. ScanListener fills the
 * lists and pauses the recorder between scans. reset must run before recording, because the lists
 * stay null until it does.
 */
package com.fenrovia.indoorgps;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class ScanRecorder extends BeaconScanner {

	public List scanGroups;

	public List headings;

	public List uprightFlags;

	final CloudActivity activity;

	int count;

	/**
	 * Set true by FlagResetThread during the scan delay; ScanListener ignores results while it is
	 * set.
	 */
	boolean paused;

	public ScanRecorder(final CloudActivity activity, final Context ctx) {
		super(ctx);
		this.count = 0;
		this.paused = false;
		this.activity = activity;
		setCallback(new ScanListener(this, activity));
	}

	/**
	 * Returns the number of scans recorded since the last reset.
	 */
	public int getCount() {
		return count;
	}

	public void reset() {
		startScanning();
		count = 0;
		scanGroups = new ArrayList<List>();
		headings = new ArrayList<Float>();
		uprightFlags = new ArrayList<Boolean>();
		activity.beaconScanTimes = new ArrayList<Long>();
	}
}
