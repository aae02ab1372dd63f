/*
 * Orders File objects newest first by last-modified time. For times 200 and 100, compare returns
 * -1, so the 200 file sorts first.
 */
package com.fenrovia.indoorgps;

import java.io.File;
import java.util.Comparator;

public class FileTimeComparator implements Comparator {
    final MainActivity activity;

    public FileTimeComparator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return ((File) object1).lastModified() < ((File) object2).lastModified() ? 1
                : -1;
    }
}
