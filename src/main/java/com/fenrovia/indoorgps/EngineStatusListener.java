package com.fenrovia.indoorgps;

class EngineStatusListener implements com.fenrovia.engine.OnEngineStatusListener{

	final SampleActivity activity;

	EngineStatusListener(SampleActivity activity){
		this.activity = activity;
	}

	@Override
	public void onNormal() {
	}
	@Override
	public void onError(com.fenrovia.engine.EngineStatus point) {
		// Posted through runOnUiThread so the toast shows on the UI thread, whichever thread calls
		// onError().
		activity.runOnUiThread(new StatusToastRunnable(this, point));
	}
}
