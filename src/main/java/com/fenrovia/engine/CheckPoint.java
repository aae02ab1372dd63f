/*
 * Plain record of one navigation instruction point, with its type, direction, floor and place
 * node.
 */
package com.fenrovia.engine;

/**
 * A navigation instruction point: type 5 stair, 6 escalator, 7 elevator, 8 destination;
 * direction 1 up, 2 down, 3 turn point.
 */
public class CheckPoint {
    public int type;
    public int direction;
    public String floor;
    public Region node;
}
