/*
 * onNormal and onError are alternatives; the error carries an EngineStatus.
 */
package com.fenrovia.engine;

/** Told when locating starts: all is well, or a scan source is missing (with its message). */
public interface OnEngineStatusListener {
    void onNormal();
    void onError(EngineStatus status);
}
