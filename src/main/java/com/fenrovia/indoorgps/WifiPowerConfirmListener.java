/*
 * Reads the power typed into the edit dialog's layout, stores it as beaconInfo.wifiPower and
 * redraws the Wi-Fi section.
 */
package com.fenrovia.indoorgps;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

class WifiPowerConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final LinearLayout layout;
	final WifiPowerClickListener outer;
	WifiPowerConfirmListener(WifiPowerClickListener outer,LinearLayout layout)
	{
		this.outer = outer;
		this.layout = layout;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try
		{
			// Empty or non-numeric input throws NumberFormatException, which is caught and
			// printed, leaving wifiPower unchanged.
			int power = Integer.parseInt(((EditText) layout.findViewById(R.id.editTextModifyPow)).getText().toString());
			outer.owner.beaconInfo.wifiPower = power;
			outer.owner.showWifiInfo();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
