/*
 * Static holder shared by all screens: GeoUtils.update writes status and shows it on floorView
 * when one is set.
 */
package com.fenrovia.engine;

import android.widget.TextView;

/** Text of the last floor decision, for the screens' floor hint. */
public class FloorDetector {
    public static TextView floorView;
    public static CharSequence status = "";
}
