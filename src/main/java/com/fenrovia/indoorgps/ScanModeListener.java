/*
 * Refreshes the path overlay when the reported value is 0 or 1; other values are ignored.
 */
package com.fenrovia.indoorgps;

class ScanModeListener implements ValueCallback {
	final CloudActivity activity;

	ScanModeListener(CloudActivity parent) {
		super();
		activity = parent;
	}

	@Override
	public void accept(int v) {
		switch (v) {
		case 0:
			activity.refreshPathOverlay();
			break;
		case 1:
			activity.refreshPathOverlay();
			break;
		}
	}
}
