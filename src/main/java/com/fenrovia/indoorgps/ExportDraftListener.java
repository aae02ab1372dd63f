package com.fenrovia.indoorgps;

import android.view.View;

import java.io.File;

class ExportDraftListener implements View.OnClickListener {
    final MainActivity activity;

    ExportDraftListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // File names are fixed, so every export goes to the same two files in rootDir.
        activity.mapView.saveDraft(new File(
                        BaseActivity.rootDir,
                        "map_draft.xml"),
                new File(
                        BaseActivity.rootDir,
                        "render_draft.xml"));
    }
}
