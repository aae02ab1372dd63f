/*
 * Starts one of three pick flows, chosen by which activity button was clicked: the camera for a
 * new floor photo, the gallery for an existing image, or a file dialog for an XML map file. Each
 * flow launches an activity for a result with its own request code, so the activity's result
 * handling can tell the three apart.
 */
package com.fenrovia.indoorgps;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lamerman.FileDialog;

import java.io.File;

class ImagePickerClickListener implements View.OnClickListener {
    final MainActivity activity;

    ImagePickerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity; a click from any other view does nothing.
        if (v == activity.takePictureButton)
        {
            // A non-zero license status puts the photo in the external storage root. Status 0 puts
            // it in the floor's folder under currentPackageDir.
            if (LicenseManager.getStatus(activity) != 0)
                activity.photoFile = new File(
                        Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/" + activity.mapName + ".jpg");
            else {
                File off = new File(activity.currentPackageDir, activity.mapName);
                // mkdir creates only the floor folder, so currentPackageDir must already exist.
                if (!off.isDirectory())
                    off.mkdir();
                activity.photoFile = new File(off, activity.mapName + ".jpg");
            }
            // The camera writes its photo to photoFile through EXTRA_OUTPUT, so photoFile must be
            // set before this intent is built.
            final Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(activity.photoFile));
            activity.startActivityForResult(cameraIntent,
                    153796983);
        } else if (v == activity.jpgButton) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(pickIntent, 253796983);
        } else if (v == activity.mapButton) {
            Intent intent = new Intent(activity.getBaseContext(),
                    FileDialog.class);
            // The file dialog starts at /sdcard, allows directories to be selected and lists only
            // files with the xml extension.
            intent.putExtra("START_PATH", "/sdcard");

            intent.putExtra("CAN_SELECT_DIR", true);

            intent.putExtra("FORMAT_FILTER",
                    new String[]{"xml"});

            activity.startActivityForResult(intent, 353796983);
        }
    }
}
