/*
 * Connects the beacon selector dialog's add action to the activity, which places a beacon using
 * this same dialog instance.
 */
package com.fenrovia.indoorgps;

class ShowDialogCallback implements OnAddListener {
	final ShowDialogClickListener owner;
	final BeaconSelectorDialog dialog;
	ShowDialogCallback(ShowDialogClickListener parent, BeaconSelectorDialog dialog){
		super();
		owner = parent;
		this.dialog = dialog;
	}

	@Override
	public void onAdd() {
		// when the user clicked, place the target
		owner.activity.placeBeacon(dialog);
	}
}
