/*
 * Toggles the map between fullscreen and normal layout. Turning it on clears the map's view
 * offset, hides the top and bottom panels and moves the options dialog to the bottom of the screen
 * without dimming behind it. Turning it off only restores the map and the panels.
 */
package com.fenrovia.indoorgps;

import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

class FullscreenToggleListener
  implements CompoundButton.OnCheckedChangeListener
{
  final MainActivity activity;

  FullscreenToggleListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // The offset is cleared before enterFullscreen, so the fullscreen view starts from zero.
      this.activity.mapView.viewState.offset = 0.0D;
      this.activity.mapView.enterFullscreen();
      // 8 is View.GONE, so the panels also give up their layout space; 0 on the off path is
      // View.VISIBLE.
      this.activity.topPanel.setVisibility(8);
      this.activity.bottomPanel.setVisibility(8);
      Window localWindow = this.activity.optionsDialog.getWindow();
      WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
      // 80 is Gravity.BOTTOM, which places the options dialog at the bottom edge so the map above
      // it stays visible.
      localLayoutParams.gravity = 80;
      // Clear FLAG_DIM_BEHIND
      localLayoutParams.flags = (0xFFFFFFFD & localLayoutParams.flags);
      // Window attribute changes take effect only when the changed LayoutParams are set back on
      // the window.
      localWindow.setAttributes(localLayoutParams);
    }
    else
    {
      // The dialog's gravity and dim flag are not restored here, so they stay as fullscreen set
      // them.
      this.activity.mapView.exitFullscreen();
      this.activity.topPanel.setVisibility(0);
      this.activity.bottomPanel.setVisibility(0);
    }
  }
}
