/*
 * Shows a short UPLOAD SUCCESS toast, built on the application context reached through the
 * holder's callback chain; it can be posted to the UI thread.
 */
package com.fenrovia.indoorgps;

import android.view.Gravity;
import android.widget.Toast;

class UploadSuccessToast implements Runnable {

	final FloorPackagedCallback holder;

	UploadSuccessToast(final FloorPackagedCallback holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(holder.uploadedCallback.uploadCallback.activity.getApplication(), "UPLOAD SUCCESS",
				Toast.LENGTH_SHORT);
		// Zero offsets keep the toast exactly centered.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
