package com.fenrovia.indoorgps;

import android.support.v4.widget.aq;

/**
 * Asks the account manager for a fresh building list.
 */
class RefreshLayoutListener implements aq {

    final CloudActivity activity;

    RefreshLayoutListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        this.activity.accountManager.loadBuildings(new RefreshCallback(this));
    }
}
