package com.fenrovia.indoorgps;

import android.view.View;

import java.io.File;

/**
 * Saves the current map and render drafts to two fixed file names in BaseActivity.rootDir, so
 * every save targets the same paths.
 */
class SaveDraftClickListener implements View.OnClickListener {

    final CloudActivity activity;

    SaveDraftClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.mapView.saveDraft(new File(BaseActivity.rootDir, "map_draft.xml"), new File(BaseActivity.rootDir, "render_draft.xml"));
    }
}
