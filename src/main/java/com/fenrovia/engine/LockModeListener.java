/*
 * Callback that receives the new lock mode as an int whenever it changes.
 */
package com.fenrovia.engine;

public interface LockModeListener {
    void onLockModeChanged(int mode);
}
