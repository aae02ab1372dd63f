/*
 * Enables the floor name field only while the linked checkbox or switch is checked, and disables
 * it again when it is unchecked.
 */
package com.fenrovia.indoorgps;

import android.widget.CompoundButton;

class EnableOnCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final MainActivity activity;

  EnableOnCheckListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    if (paramBoolean)
      this.activity.floorNameEdit.setEnabled(true);
    else
      this.activity.floorNameEdit.setEnabled(false);
  }
}
