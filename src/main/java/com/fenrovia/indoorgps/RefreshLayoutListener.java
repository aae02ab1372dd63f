/*
 * Starts a building list reload when the user pulls to refresh the cloud list; the result arrives
 * in RefreshCallback.
 */
package com.fenrovia.indoorgps;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshLayoutListener implements SwipeRefreshLayout.OnRefreshListener {

    final CloudActivity activity;

    RefreshLayoutListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.accountManager.loadBuildings(new RefreshCallback(this));
    }
}
