/*
 * Carries a message and duration to the UI thread so that showToast can display a Toast from a
 * background thread.
 */
package com.fenrovia.apfilter;

import android.widget.Toast;

class ToastRunnable implements Runnable
{
	@Override
	public void run()
	{
		Toast.makeText(this.activity, this.message, this.duration).show();
	}
	
	final APFilterActivity activity;
	final String message;
	final int duration;
	ToastRunnable(APFilterActivity _activity, String _message, int _duration)
	{
		this.activity = _activity;
		this.message = _message;
		this.duration = _duration;
	}
}
