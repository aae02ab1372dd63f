/*
 * Opens a new mail message to the map support address with a fixed subject requesting a customized
 * vector map.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MailRequestListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MailRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("mailto:mapsupport@vendor.example");
        // ACTION_SENDTO with a mailto URI is offered only to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Request customized Vector Map");
        activity.startActivity(intent);
    }
}
