/*
 * Action bar navigation handler that switches the activity between its two modes by item id, and
 * always reports the selection as handled.
 */
package com.fenrovia.indoorgps;

import android.app.ActionBar;

class NavigationListener
  implements ActionBar.OnNavigationListener
{
  final MainActivity activity;

  NavigationListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public boolean onNavigationItemSelected(int paramInt, long paramLong)
  {
    // Id 1 enters locate mode and id 0 goes back to build mode; any other id changes nothing.
    if (paramLong == 1L)
      this.activity.enterLocateMode();
    if (paramLong == 0L)
      this.activity.resetToBuildMode();
    return true;
  }
}
