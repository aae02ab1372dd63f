/*
 * Redraws the scan activity's bar chart each time a scan result arrives. Readings are filtered by
 * vendor, optionally ordered strongest first with SignalComparator, and turned into one bar per
 * reading labelled from its MAC. The activity's total count is then updated; onStart and onClear
 * leave the chart untouched.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.engine.BeaconReading;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class BeaconScanListener implements ScanEventListener {

	final BeaconScanActivity activity;

	/**
	 * Initializes with the Activity to redraw.
	 */
	BeaconScanListener(BeaconScanActivity bsa) {
		activity = bsa;
	}

	/**
	 * Do nothing
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onResult(List l) {

		// Old series are removed first so each result replaces the previous chart instead of
		// stacking on it.
		activity.graphView.removeAllSeries();

		l = activity.filter.filterByVendor(l);
		GraphView.GraphViewData[] entries = new GraphView.GraphViewData[l.size()];
		String[] labels = new String[l.size()];

		List<BeaconReading> sortedReadings = new ArrayList<BeaconReading>();
		if(activity.sortByPower){
			// insert each reading at its position in signal order
			Iterator<BeaconReading> iter = l.iterator();
			while (iter.hasNext()) {
				BeaconReading reading = iter.next();
				// SignalComparator never returns 0, so pos is always negative and every reading is
				// inserted at -pos-1, keeping the list ordered as it grows.
				int pos = Collections.binarySearch(sortedReadings, reading, new SignalComparator());
				if(pos < 0){				
					sortedReadings.add(-pos-1, reading);	
				}
			}
		}else{
			sortedReadings = l;
		}

		int i = 0;
		Iterator<BeaconReading> itr = sortedReadings.iterator();
		while(itr.hasNext()){
			BeaconReading r = itr.next();
			entries[i] = new GraphView.GraphViewData(i, r.getSignalStrength());

			// label each bar with part of the beacon's MAC address
			labels[i] = r.beacon.btleMac.substring(12, 17).replace(":", "");
			i++;
		}
		activity.graphView.setHorizontalLabels(labels);
		activity.chartData = new GraphViewSeries(null, new GraphViewSeries.GraphViewSeriesStyle(0xc000aaff, 1), entries);
		activity.graphView.addSeries(activity.chartData);
		activity.countText.setText(
				"TOTAL: " + Integer.toString(sortedReadings.size()));
	}

	/**do nothing**/
	@Override
	public void onClear() {

	}

}
