/*
 * Bridges the selector dialog's add event to MainActivity.startBeaconPlacement through the click
 * listener that created this callback.
 */
package com.fenrovia.indoorgps;

/**
 * Forwards the dialog's add event to the activity, passing the dialog that raised it.
 */
class AddBeaconCallback implements OnAddListener {
    final AddBeaconClickListener owner;
    final BeaconSelectorDialog dialog;

    AddBeaconCallback(AddBeaconClickListener owner, BeaconSelectorDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onAdd() {
        owner.activity.startBeaconPlacement(dialog);
    }
}
