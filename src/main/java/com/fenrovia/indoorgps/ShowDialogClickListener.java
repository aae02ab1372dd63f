/*
 * On click, stops any beacon scan while wifiScanner exists, opens a beacon selector dialog and
 * wires its add action and both QR code views to their callbacks.
 */
package com.fenrovia.indoorgps;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final CloudActivity activity;

    ShowDialogClickListener(CloudActivity parent) {
        super();
        activity = parent;
    }

    @Override
    public void onClick(View arg0) {
        if (activity.wifiScanner != null) {
            activity.stopBeaconScan();
        }
        BeaconSelectorDialog dialog = new BeaconSelectorDialog(activity);
        // The callback keeps this dialog, so a confirmed add places the beacon from this instance.
        dialog.setAddListener(new ShowDialogCallback(this, dialog));
        dialog.show();

        // The dialog's QR views are read after show() and stored on the activity, where the scan
        // listeners built from this listener can reach them.
        activity.selectorQrCodeView = dialog.qrCodeView;
        activity.selectorQrCodeView.setOnClickListener(new PushLinkScanClickListener(ShowDialogClickListener.this));
        activity.selectorStoreQrCodeView = dialog.storeQrCodeView;
        activity.selectorStoreQrCodeView.setOnClickListener(new StoreLinkScanClickListener(ShowDialogClickListener.this));
    }
}
