/*
 * Collects the access points that share one SSID, with members kept in AccessPoint order; maxLevel
 * starts at -100 and both flags start false.
 */
package com.fenrovia.apfilter;

import java.util.ArrayList;
import java.util.List;

class ApGroup
{
  String ssid;
  List<AccessPoint> members;
  int maxLevel;
  boolean selected;
  boolean expanded;
  final ApScanList owner;

  ApGroup(ApScanList owner, String ssid)
  {
    this.owner = owner;
    this.members = new ArrayList();
    this.maxLevel = -100;
    this.selected = false;
    this.expanded = false;
    this.ssid = ssid;
  }
}
