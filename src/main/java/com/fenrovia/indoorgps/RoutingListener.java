/*
 * Reacts to routing events from the engine by updating the SampleActivity it was built with. A
 * found route is fetched from the map view's routing manager and drawn. Distance and checkpoint
 * updates rewrite the activity's text views, and failure or arrival shows a short Toast. The map
 * view and engine are static fields of SampleActivity, so they must be set before any event
 * arrives.
 */
package com.fenrovia.indoorgps;

import android.widget.Toast;

import com.fenrovia.engine.CheckPoint;
import com.fenrovia.engine.Region;
import com.fenrovia.engine.OnRouteListener;
import com.fenrovia.engine.label.IconMarker;

import java.util.List;

class RoutingListener implements OnRouteListener {
		final SampleActivity activity; 
		
		RoutingListener(SampleActivity activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onRouteFound() {
			List list =  SampleActivity.mapView.getRoutingManager().getPath();
			SampleActivity.mapView.drawPath(list);
		}
		
		@Override
		public void onRouteFailed() {
			// One Toast is created lazily and stored on the activity, then reused through setText.
			// A later failure or an arrival therefore changes the text of that same Toast instead
			// of building another.
			if (activity.toast == null) {
				activity.toast = Toast.makeText(activity.getApplication(), "Route Fail.", Toast.LENGTH_SHORT);
				activity.toast.show();
			} else {
				activity.toast.setText("Route Fail.");
				activity.toast.show();
			}
		}
		
		@Override
		public void onTotalDistanceChanged(int distance) {
			activity.distanceView.setText("Total Routing Distance: " + Integer.toString(distance) + " (m)");
		}
		@Override
		public void onTransferDistanceChanged(int distance, int currentFloor) {
			// The value is switched on as a kind of target: 5, 6, 7 and 8 pick the stair,
			// escalator, elevator and destination labels. Any other value leaves
			// currentFloorDistanceView as it was.
			switch (currentFloor) {
				// distance to stair
				case 5: {
					activity.currentFloorDistanceView.setText("To Nearest Stair Distance: " + Integer.toString(distance) + " (m)");
					break;
				}
				case 6: {
					activity.currentFloorDistanceView.setText("To Nearest Escalator Distance: " + Integer.toString(distance) + " (m)");
					break;
				}
				case 7: {
					activity.currentFloorDistanceView.setText("To Nearest Elevator Distance: " + Integer.toString(distance) + " (m)");
					break;
				}
				case 8: {
					activity.currentFloorDistanceView.setText("To Destination Distance: " + Integer.toString(distance) + " (m)");
					break;
				}
			}
			
		}
		
		@Override
		public void onCheckPointsChanged(List t, int currentPoint) {
			// A transfer_point marker is added for every checkpoint except those whose direction
			// is 3. Each call adds the markers again, and this method removes none.
			for (CheckPoint point : (List<CheckPoint>) t) {
				// 3代表自動新增的轉折點
				if (point.direction!=3) {
					SampleActivity.mapView.getMarkerManager().add(point.node, IconMarker.centerBounds(activity.getResources().getDrawable(R.drawable.transfer_point)));
				}
			}
			
			// -1 means there is no current checkpoint. Any other value is used directly as an
			// index into t, so it must lie within the list.
			if (currentPoint!=-1) {
				CheckPoint currentCheckPoint = (CheckPoint) t.get(currentPoint);
				//show ui message
				switch (currentCheckPoint.type) {
					// Types 5 to 7 use the same codes as onTransferDistanceChanged. Direction 1 or
					// 2 picks one of two messages ending with the checkpoint floor's description,
					// and any other direction leaves msgView unchanged. Type 8 shows the
					// checkpoint node's name instead.
					case 5: {
						if (currentCheckPoint.direction == 1) {
							activity.msgView.setText("\u5c0e\u822a\u63d0\u793a: \n\u8acb\u8d70\u6a13\u68af\u4e0a\u6a13\u81f3" + SampleActivity.sailsEngine.getFloorDescription(currentCheckPoint.floor));
						} else if (currentCheckPoint.direction == 2 ) {		
							activity.msgView.setText("\u5c0e\u822a\u63d0\u793a: \n\u8acb\u8d70\u6a13\u68af\u4e0b\u6a13\u81f3" + SampleActivity.sailsEngine.getFloorDescription(currentCheckPoint.floor));
						}
						break;
					}
					case 6: {
						if (currentCheckPoint.direction == 1) {
							activity.msgView.setText("\u5c0e\u822a\u63d0\u793a: \n\u8acb\u642d\u624b\u6276\u68af\u4e0a\u6a13\u81f3" + SampleActivity.sailsEngine.getFloorDescription(currentCheckPoint.floor));
						} else if (currentCheckPoint.direction == 2 ) {		
							activity.msgView.setText("\u5c0e\u822a\u63d0\u793a: \n\u8acb\u642d\u624b\u6276\u68af\u4e0b\u6a13\u81f3" + SampleActivity.sailsEngine.getFloorDescription(currentCheckPoint.floor));
						}
						break;
					}
					case 7: {
						if (currentCheckPoint.direction == 1) {
							activity.msgView.setText("\u5c0e\u822a\u63d0\u793a: \n\u8acb\u642d\u96fb\u68af\u4e0a\u6a13\u81f3" + SampleActivity.sailsEngine.getFloorDescription(currentCheckPoint.floor));
						} else if (currentCheckPoint.direction == 2 ) {		
							activity.msgView.setText("\u5c0e\u822a\u63d0\u793a: \n\u8acb\u642d\u96fb\u68af\u4e0b\u6a13\u81f3" + SampleActivity.sailsEngine.getFloorDescription(currentCheckPoint.floor));
						}
						break;
					}
					case 8: {
						activity.msgView.setText("\u5c0e\u822a\u63d0\u793a: \n\u524d\u5f80" + currentCheckPoint.node.getName());
						break;
					}
				}
			}
		}
		
		@Override
		public void onArrived(Region Config) {
			if (activity.toast == null) {
				activity.toast = Toast.makeText(activity.getApplication(), "Arrive.", Toast.LENGTH_SHORT);
				activity.toast.show();
			} else {
				activity.toast.setText("Arrive.");
				activity.toast.show();
			}
		}
		@Override
		public void onRouteCleared() {
		}
		
		
	}
