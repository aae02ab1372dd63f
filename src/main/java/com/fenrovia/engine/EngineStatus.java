/*
 * Immutable carrier of one engine problem message for display.
 */
package com.fenrovia.engine;

/** A problem of the engine, told to the user. */
public class EngineStatus {
    public final String message;

    public EngineStatus(String message) {
        this.message = message;
    }
}
