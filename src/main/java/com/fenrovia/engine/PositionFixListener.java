/*
 * Three argument-free callbacks for start, stop and timeout; implementers receive no data with
 * them.
 */
package com.fenrovia.engine;

public interface PositionFixListener {
    void onStart();
    void onStop();
    void onTimeout();
}
