/*
 * Callback MeasureOverlay fires when its route's on-screen visibility may change.
 */
package com.fenrovia.measure;

public abstract interface MarkerVisibleListener
{
  public abstract void onVisibleChanged();
}
