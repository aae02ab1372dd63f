/*
 * One argument-free callback; the notification itself carries no rotation value.
 */
package com.fenrovia.engine;

public interface RotationChangeListener {
    void onRotationChanged();
}
