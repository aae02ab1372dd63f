/*
 * SignInTask posts this with runOnUiThread, so the activity's result handler runs on the thread
 * that may touch views.
 */
package com.fenrovia.sailscloud;

import java.util.List;

class SignInResultRunnable implements Runnable {
    final SignInTask task;
    final List result;

    SignInResultRunnable(SignInTask task, List result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.activity.onLoginResult(task.email, task.password, result);
    }
}
