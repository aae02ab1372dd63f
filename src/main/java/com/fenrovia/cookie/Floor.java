/*
 * Plain public-field record of one cloud floor, with its map, path, render, region and map zip
 * references and its owning building.
 */
package com.fenrovia.cookie;

/**
 * A floor of a cloud building as the floor list gives it; layer is the floor number.
 */
public class Floor {
    public String name;
    public String id;
    public String desc;
    public String map;
    public String path;
    public String render;
    public String region;
    public String mapzip;
    public int layer;
    public Building building;
}
