/*
 * Captures one engine status at construction and shows its message in a short toast each time the
 * runnable is run.
 */
package com.fenrovia.indoorgps;

import android.widget.Toast;

class StatusToastRunnable implements Runnable{
	/**
	 * Only the owner's activity is read from it, to reach the application context.
	 */
	final EngineStatusListener owner;
	final com.fenrovia.engine.EngineStatus status;
	StatusToastRunnable(EngineStatusListener owner, com.fenrovia.engine.EngineStatus status){
		this.owner = owner;
		this.status = status;
	}
	@Override
	public void run() {
		// Shows the status message as the toast text, using the application context.
		Toast.makeText(owner.activity.getApplication(), status.message, Toast.LENGTH_SHORT).show();
	}
}
