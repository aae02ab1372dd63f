package com.fenrovia.indoorgps;

import android.widget.Toast;

class ToastRunnable2 implements Runnable{
	final EngineStatusListener owner;
	final com.fenrovia.engine.t point;
	ToastRunnable2(EngineStatusListener owner, com.fenrovia.engine.t point){
		this.owner = owner;
		this.point = point;
	}
	@Override
	public void run() {
		// Shows point.d as the toast text, using the application context.
		Toast.makeText(owner.activity.getApplication(), point.d, Toast.LENGTH_SHORT).show();
	}
}
