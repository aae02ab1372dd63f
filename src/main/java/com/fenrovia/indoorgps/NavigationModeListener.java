package com.fenrovia.indoorgps;

import android.app.ActionBar;

class NavigationModeListener implements ActionBar.OnNavigationListener {
    final CloudActivity activity;

    NavigationModeListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public boolean onNavigationItemSelected(int arg0, long itemId) {
        // Id 1 enters locate mode and 0 enters build mode. Any other id does nothing but is still
        // reported as handled.
        if (itemId == 1) {
            activity.enterLocateMode();
        }
        if (itemId == 0) {
            activity.enterBuildMode();
        }
        return true;
    }
}
