/*
 * Handles actions on one beacon for MainActivity. Delete drops the target from both the Wi-Fi and
 * BLE beacon lists and redraws the overlay. Move stores it as pendingBeacon and opens the beacon
 * layout, and replace does nothing.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.engine.MapTarget;

class MainBeaconActionListener
  implements BeaconActionListener
{
  final MainActivity activity;
  final MapTarget floor;

  MainBeaconActionListener(MainActivity paramMainActivity, MapTarget paramMapTarget)
  {
    this.activity = paramMainActivity;
    this.floor = paramMapTarget;
  }

  @Override
  public void onDelete()
  {
    this.activity.geoUtils.building.wifiBeacons.remove(this.floor);
    this.activity.geoUtils.building.bleBeacons.remove(this.floor);
    this.activity.updateBeaconOverlay();
  }

  @Override
  public void onMove()
  {
    this.activity.pendingBeacon = this.floor;
    this.activity.showBeaconLayout();
  }

  @Override
  public void onReplace()
  {
  }
}
