package com.fenrovia.indoorgps;

import android.widget.Toast;

class ToastRunnable2 implements Runnable{
	final EngineStatusListener owner;
	final com.fenrovia.engine.EngineStatus point;
	ToastRunnable2(EngineStatusListener owner, com.fenrovia.engine.EngineStatus point){
		this.owner = owner;
		this.point = point;
	}
	@Override
	public void run() {
		// Shows the status message as the toast text, using the application context.
		Toast.makeText(owner.activity.getApplication(), point.message, Toast.LENGTH_SHORT).show();
	}
}
