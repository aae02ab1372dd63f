/*
 * On a confirmed add, records the owning listener's beacon as the activity's pending beacon, then
 * asks the activity to replace it using this dialog and the owner's menu.
 */
package com.fenrovia.indoorgps;

class ReplaceConfirmCallback implements OnAddListener {
	final CloudBeaconActionListener owner;
	final BeaconSelectorDialog dialog;

	ReplaceConfirmCallback(CloudBeaconActionListener parent, BeaconSelectorDialog dialog) {
		super();
		owner = parent;
		this.dialog = dialog;
	}

	@Override
	public void onAdd() {
		owner.activity.pendingBeacon=owner.beacon;
		owner.activity.replaceBeacon(dialog,owner.menu);	
	}
}
