package com.fenrovia.indoorgps;

import android.widget.Toast;

class PositionToastListener implements com.fenrovia.engine.by{
	final SampleActivity activity;
	PositionToastListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public void a(com.fenrovia.engine.bq marker) {
		// Shows e() before d() of marker.a as "(e,d)", each through Double.toString.
		Toast.makeText(activity.getApplication(), "("+Double.toString(marker.a.e())+","+Double.toString(marker.a.d())+")", Toast.LENGTH_SHORT).show();
	}
}
