/*
 * Handles a click by asking a camera app to photograph the floor map into a JPEG named after the
 * floor being browsed, under the base data directory. The target file is kept in
 * activity.pendingMapFile, where it stays after this method returns.
 */
package com.fenrovia.indoorgps;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

class CaptureImageClickListener implements View.OnClickListener {
    final CloudActivity activity;

    CaptureImageClickListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(View view) {
        File dataDirectory = new File(BaseActivity.rootDir);
        if (!dataDirectory.isDirectory()) {
            // mkdir creates only the last directory level, not any missing parent directories.
            dataDirectory.mkdir();
        }

        activity.pendingMapFile = new File(dataDirectory,
                activity.mapView.getCurrentBrowseFloorName() + ".jpg");
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.pendingMapFile));
        // The request code lets the activity's result callback tell this capture apart from its
        // other activity requests.
        activity.startActivityForResult(imageIntent, 153796983);
    }
}
