/*
 * Reports the outcome of loading a building as a single success or failure message.
 */
package com.fenrovia.engine;

public interface BuildingLoadCallback {
    void onSuccess(String message);
    void onFailure(String message);
}
