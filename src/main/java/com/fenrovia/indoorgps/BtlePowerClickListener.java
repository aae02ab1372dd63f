/*
 * Opens an input dialog for editing the BLE power stored in the view dialog's beaconInfo, showing
 * the current value both as a label and as the editable default. BtlePowerConfirmListener, given
 * the inflated layout, handles the OK button, and cancel just closes the dialog.
 */
package com.fenrovia.indoorgps;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

class BtlePowerClickListener implements android.view.View.OnClickListener
{
	final BeaconViewDialog owner;
	BtlePowerClickListener(BeaconViewDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
		
		LinearLayout inputLayout = ((LinearLayout) View.inflate(owner.getContext(), R.layout.beaconmodify_dialog, null));
		builder.setView(inputLayout);
		
		builder.setPositiveButton(R.string.ok, new BtlePowerConfirmListener(this, inputLayout));
		builder.setNegativeButton(R.string.cancel, null);
		// show is called before the fields are filled; this works because the builder holds the
		// same inflated layout instance, and btlePower is cast to int for display.
		builder.setTitle(R.string.modify_power_level).show();
		
		((TextView)inputLayout.findViewById(R.id.textViewCurPow)).setText(Integer.toString((int) owner.beaconInfo.btlePower));
		((EditText)inputLayout.findViewById(R.id.editTextModifyPow)).setText(Integer.toString((int) owner.beaconInfo.btlePower));
	}
}
