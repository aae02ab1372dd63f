/*
 * Builds a fresh selector dialog on every click, links its add event to beacon placement, and
 * routes taps on its QR view to QrCodeClickListener.
 */
package com.fenrovia.indoorgps;

import android.view.View;

/**
 * Opens the beacon selector dialog and wires its add callback and QR view.
 */
class AddBeaconClickListener implements android.view.View.OnClickListener {
    final MainActivity activity;

    AddBeaconClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An open popup is closed first so it does not sit over the dialog.
        activity.stopBeaconScan();

        BeaconSelectorDialog dialog = new BeaconSelectorDialog(activity);
        dialog.setAddListener(new AddBeaconCallback(this, dialog));
        dialog.show();
        // The activity keeps the dialog's QR view so its clicks reach QrCodeClickListener.
        activity.scanResultText = dialog.qrCodeView;

        activity.scanResultText.setOnClickListener(new QrCodeClickListener(this));
    }
}
