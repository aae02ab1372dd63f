package com.fenrovia.indoorgps;

import com.fenrovia.engine.MapTarget;

class FloorCallback
  implements BeaconActionListener
{
  final MainActivity activity;
  final MapTarget floor;

  FloorCallback(MainActivity paramMainActivity, MapTarget paramMapTarget)
  {
    this.activity = paramMainActivity;
    this.floor = paramMapTarget;
  }

  @Override
  public void onDelete()
  {
    this.activity.mapView.mapData.targets.remove(this.floor);
    this.activity.mapView.mapData.targetMarkers.remove(this.floor);
    this.activity.refresh();
  }

  @Override
  public void onMove()
  {
    this.activity.selectedTarget = this.floor;
    this.activity.startMoveTarget();
  }

  @Override
  public void onReplace()
  {
  }
}
