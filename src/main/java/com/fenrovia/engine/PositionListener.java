/*
 * A single argument-free callback, so the notification itself carries no position data.
 */
package com.fenrovia.engine;

public interface PositionListener {
    void onPositionChanged();
}
