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
      this.activity.floorNameInput.setEnabled(true);
    else
      this.activity.floorNameInput.setEnabled(false);
  }
}
