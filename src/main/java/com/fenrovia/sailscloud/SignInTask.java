/*
 * Holds the credentials for one attempt and is run once on its own thread.
 */
package com.fenrovia.sailscloud;

import com.fenrovia.cookie.CloudMapClient;

import java.util.List;

/**
 * Logs in off the UI thread and hands the result back to the sign-in screen.
 */
class SignInTask implements Runnable {
    final SignInActivity activity;
    final String email;
    final String password;

    SignInTask(SignInActivity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run() {
        // The list is passed on unchanged; all parsing of it happens in the activity on the UI
        // thread.
        List result = CloudMapClient.login(email, password);
        activity.runOnUiThread(new SignInResultRunnable(this, result));
    }
}
