/*
 * Shows a dialog with the given title and message and an OK button that only dismisses it; a
 * caller can post it to the UI thread, where dialogs must be built.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;

class AlertDisplayTask implements Runnable {

	final CloudActivity activity;

	final String title;

	final String message;

	AlertDisplayTask(final CloudActivity activity, final String title, final String message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
}
