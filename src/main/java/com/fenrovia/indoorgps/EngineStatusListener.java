package com.fenrovia.indoorgps;

class EngineStatusListener implements com.fenrovia.engine.cq{

	final SampleActivity activity;

	EngineStatusListener(SampleActivity activity){
		this.activity = activity;
	}

	@Override
	public void a() {
	}
	@Override
	public void a(com.fenrovia.engine.t point) {
		// Posted through runOnUiThread so the toast shows on the UI thread, whichever thread calls
		// a().
		activity.runOnUiThread(new ToastRunnable2(this, point));
	}
}
