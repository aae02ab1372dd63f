/*
 * Plain public-field record of one cloud building: its id, name, floor counts, visibility flag,
 * map zip location, downloaded file and token.
 */
package com.fenrovia.cookie;

import java.io.File;

/**
 * A building of the cloud server as its list gives it.
 */
public class Building {
    public String id;
    public String name;
    public String desc;
    public int upfloor;
    public int downfloor;
    public boolean pub;
    public String mapzipUrl;
    public File mapzipFile;
    // The login token, which the locating engine takes with the building id.
    public String token;
}
