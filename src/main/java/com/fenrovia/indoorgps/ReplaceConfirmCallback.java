package com.fenrovia.indoorgps;

class ReplaceConfirmCallback implements OnAddListener {
	final BeaconActionListener2 owner;
	final BeaconSelectorDialog dialog;

	ReplaceConfirmCallback(BeaconActionListener2 parent, BeaconSelectorDialog dialog) {
		super();
		owner = parent;
		this.dialog = dialog;
	}

	@Override
	public void onAdd() {
		// Points pendingBeacon at this menu's beacon before replaceBeacon runs.
		owner.activity.pendingBeacon=owner.beacon;
		owner.activity.replaceBeacon(dialog,owner.menu);	
	}
}
