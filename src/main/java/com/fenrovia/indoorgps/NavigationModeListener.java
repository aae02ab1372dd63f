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
        // Id 1 enters build mode and 0 enters browse mode. Any other id does nothing but is still
        // reported as handled.
        if (itemId == 1) {
            activity.enterBuildMode();
        }
        if (itemId == 0) {
            activity.enterBrowseMode();
        }
        return true;
    }
}
