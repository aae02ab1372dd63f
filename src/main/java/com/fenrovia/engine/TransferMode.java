/*
 * Holds one process-wide transfer setting that any code may read or change.
 */
package com.fenrovia.engine;

/** Which transfers a route may use: 0 any, 1 stair, 2 escalator, 3 elevator, 4 any but stair. */
public class TransferMode {
    public static int mode = 0;
}
