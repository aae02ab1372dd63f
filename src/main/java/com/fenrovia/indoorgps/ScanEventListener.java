/*
 * The List passed to onResult is raw, so implementers cast its elements themselves.
 */
package com.fenrovia.indoorgps;

import java.util.List;

/**
 * Beacon scan callbacks: onStart, onResult with the scan's readings, and onClear.
 */
interface ScanEventListener {
	public void onStart();
	public void onResult(List route);
	public void onClear();
}
