/*
 * Dialog button handler for the tutorial. It reads the checkbox from the dialog's layout and, if
 * it is checked, saves tutorial_is_shown as true in MainActivity's private preferences; which
 * button was pressed does not matter.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * Stores the "don't show again" choice for the tutorial.
 */
class MainTutorialCheckListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final LinearLayout layout;

    MainTutorialCheckListener(MainActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox is looked up in the layout passed to the constructor, not in the activity's
        // own views.
        CheckBox cb = (CheckBox) layout
                .findViewById(R.id.checkBoxTutorial);
        // Only a checked box writes the flag; unchecked leaves any earlier value as it was.
        if (cb.isChecked()) {
            // getPreferences is per-activity storage; commit writes synchronously.
            SharedPreferences prefs = activity.getPreferences(
                    Context.MODE_PRIVATE);
            prefs.edit()
                    .putBoolean("tutorial_is_shown", true)
                    .commit();
        }
    }
}
