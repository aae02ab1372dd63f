/*
 * Orders beacon readings strongest signal first, breaking ties by beacon id in ascending order,
 * for sorted insertion of scan results.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.engine.BeaconReading;

import java.util.Comparator;

class SignalComparator implements Comparator{

    public int compareSignals(BeaconReading a, BeaconReading b){
    	
    	/*
         * Compare them for the higher RSSI
         * 
         * if RSSI are the same, sort by Beacon ID.
        */
        if(a.getSignalStrength() >  b.getSignalStrength()){
        	// So a reading at -60 sorts before one at -70.
        	return -1;
        }else if(a.getSignalStrength() == b.getSignalStrength()){
        	// Equal ids also return -1, so this never reports two readings as equal.
        	if(a.beacon.btleId > b.beacon.btleId){
        		return 1;
        	}else{
        		return -1;
        	}
        }else{
        	return 1;
        }
    }
    
    @Override
    public int compare(Object obj1, Object obj2){
    	BeaconReading x = (BeaconReading) obj1;
        BeaconReading y = (BeaconReading) obj2;
        
        return compareSignals(x, y);
    }
}
