/*
 * Opens an input dialog for editing the Wi-Fi power stored in the view dialog's beaconInfo,
 * showing the current value both as a label and as the editable default. WifiPowerConfirmListener,
 * given the inflated layout, handles the OK button, and cancel just closes the dialog.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

class WifiPowerClickListener implements android.view.View.OnClickListener
{
	final BeaconViewDialog owner;
	WifiPowerClickListener(BeaconViewDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
		
		LinearLayout inputLayout = ((LinearLayout) View.inflate(owner.getContext(), R.layout.beaconmodify_dialog, null));
		builder.setView(inputLayout);
		builder.setPositiveButton(R.string.ok, new WifiPowerConfirmListener(this, inputLayout));
		builder.setNegativeButton(R.string.cancel, null);
		// show is called before the fields are filled; this works because the builder holds the
		// same inflated layout instance that is filled next.
		builder.setTitle(R.string.modify_power_level).show();
		
		((TextView)inputLayout.findViewById(R.id.textViewCurPow)).setText(Integer.toString(owner.beaconInfo.wifiPower));
		((EditText)inputLayout.findViewById(R.id.editTextModifyPow)).setText(Integer.toString(owner.beaconInfo.wifiPower));
	}
}
