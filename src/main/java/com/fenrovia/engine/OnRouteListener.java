/*
 * RoutingManager.update reports found, total distance, transfer distance and check points in that
 * order, or only failed; disableRouting reports cleared.
 */
package com.fenrovia.engine;

import java.util.List;

/** Routing progress; distances in metres, code 5..8 as CheckPoint.type. */
public interface OnRouteListener {
    void onRouteFound();
    void onRouteFailed();
    void onTotalDistanceChanged(int metres);
    void onTransferDistanceChanged(int metres, int code);
    void onCheckPointsChanged(List<CheckPoint> checkPoints, int current);
    void onArrived(Region target);
    void onRouteCleared();
}
