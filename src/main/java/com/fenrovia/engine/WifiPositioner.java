/*
 * Tracks a position estimate by fusing Wi-Fi or beacon fixes with step-based dead reckoning.
 * locateFromScanResults and locateFromRecords turn readings into an RSSI-sorted list, ask engine
 * for a LocationFix and pass acceptable fixes to updateEstimate. advance and advanceAlternate move
 * the estimate along a heading and log each step as a PositionSample in a history of at most 20.
 * With step tracking on, updateEstimate applies a fix at the matching history sample and replays
 * later steps; otherwise it blends. accuracy is both the uncertainty and, when NaN, the marker for
 * no position yet; smooth, called by UpdateHandler, feeds the smoothed coordinates to the
 * listener.
 */
package com.fenrovia.engine;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class WifiPositioner {
    // 位置更新所需的靜態設定參數
    private static double noiseStep  = .5;
    /**
     * Uncertainty added by inflateAccuracy; each step adds the smaller noiseStep instead.
     */
    private static double noiseJump  = 2.;
    private static int    rssiThreshold = -70;

    float        biasX = 0;
    float        biasY = 0;
    float        biasZ = 0;
    /**
     * Low-pass copy of the position, updated by smooth; setPosition and the first fix set it equal
     * to the raw position.
     */
    double       smoothedLongitude = Double.NaN;
    double       smoothedLatitude = Double.NaN;
    /**
     * Kept within 0 to 1 by setSmoothing: 0 makes smooth follow the raw position exactly, and 1
     * freezes the smoothed position.
     */
    private double smoothing;   
    double       latitude = Double.NaN;
    double       longitude = Double.NaN;
    /**
     * NaN means no fix yet: advance does nothing, and updateEstimate takes the next fix whole.
     */
    private double accuracy = Double.NaN;
    /**
     * For example, 0.3 keeps 30% of the old coordinate and takes 70% from the fix.
     */
    private double filterWeight = .3;   //依被Filter的狀況, 來調整Filter的反應能力.. 數字越大反應遲頓
    /**
     * Cap on history; advance drops the oldest sample once there are more than 20.
     */
    private final int maxHistory = 20;
    GeoUtils engine;
    WifiPositioner(GeoUtils engine){
        this.engine = engine;
    }
    
    private List history = new ArrayList();
    private long lastTimestamp = 0;
    boolean active = false;
    UpdateHandler handler = new UpdateHandler(this);
    
    /**
     * Linear scan for the sample whose timestamp is nearest a_TimeStamp; ties keep the earlier
     * entry, and an empty history gives null. For example, samples at 1000, 1500 and 2100 with a
     * query of 1700 give 1500.
     */
    private PositionSample findClosestSample( long a_TimeStamp ) {
        long a_Mt = Long.MAX_VALUE;
        PositionSample a_Mp = null;
        ListIterator a_Li = history.listIterator();
        while( a_Li.hasNext() ) {
            PositionSample a_Pm = (PositionSample) a_Li.next();
            long a_Dt = Math.abs( a_TimeStamp - a_Pm.timestamp );
            // Not closer: restores the best so far, so the two assignments below keep it
            // unchanged.
            if( a_Dt >= a_Mt ){
                a_Dt = a_Mt;
                a_Pm = a_Mp;
            }
            a_Mt = a_Dt;
            a_Mp = a_Pm;
        }
        return a_Mp;
    }
    
    /**
     * 功能：以起始點經緯度、航向與移動距離推算新位置經緯度
     * @param  a_Pm 距離時間最近的點
     * @return 推算後的位置
     * @see GeoPoint
     * @see PositionSample
     */
    private GeoPoint projectSample( PositionSample a_Pm ) {
        // Great-circle destination formula: moves from the sample's start by distance times
        // getDistanceScale along the heading, in the same unit as GeoUtils.EARTH_RADIUS. Heading 0
        // moves due north and leaves longitude unchanged; heading 90 moves east.
        double a_Dc = a_Pm.distance * engine.getDistanceScale();
        double a_Wk = Math.toRadians( a_Pm.heading );
        double a_Flo = Math.toRadians( a_Pm.latitude );
        double a_Flo2 = Math.toRadians( a_Pm.longitude );
        double a_Le = Math.asin( ( Math.sin( a_Flo ) * Math.cos( a_Dc / GeoUtils.EARTH_RADIUS ) ) + 
                                 ( Math.cos( a_Flo ) * Math.cos( a_Wk ) * Math.sin( a_Dc / GeoUtils.EARTH_RADIUS ) ) );
        double a_Z = a_Flo2 + Math.atan2( Math.sin( a_Wk ) * Math.cos( a_Flo ) * Math.sin( a_Dc / GeoUtils.EARTH_RADIUS ), Math.cos( a_Dc / GeoUtils.EARTH_RADIUS ) - Math.sin( a_Flo ) * Math.sin( a_Le ) );
        a_Le = Math.toDegrees( a_Le );
        a_Z = Math.toDegrees( a_Z );
        return new GeoPoint( a_Le, a_Z );
    }

    /**
     * History is kept; clearing accuracy to NaN stops advance from moving the estimate and makes
     * the next fix be taken whole.
     */
    void reset(){
        latitude  = Double.NaN;
        longitude = Double.NaN;
        accuracy  = Double.NaN;
        smoothedLatitude  = Double.NaN;
        smoothedLongitude = Double.NaN;
    }
    
    /**
     * For example, 1.5 becomes 1 and -0.2 becomes 0.
     */
    void setSmoothing(double a_Val) { smoothing = a_Val > 1. ? 1. : a_Val < 0. ? 0. : a_Val; }
    
    /**
     * Raw and smoothed positions are set together so smooth does not drift from the old point;
     * accuracy is left alone, so a NaN accuracy still blocks advance.
     */
    void setPosition(double a_X, double a_Y){ 
        latitude  = a_X; 
        longitude = a_Y;
        smoothedLatitude  = a_X;
        smoothedLongitude = a_Y;    
    }
    
    /**
     * Dead-reckoning step: logs the position before the step, then projects it forward with the
     * same formula as projectSample and grows accuracy by noiseStep. It does nothing before the
     * first fix.
     */
    void advance(float dist) {
        if (!Double.isNaN(accuracy)) {           
            lastTimestamp = System.currentTimeMillis();
            // Because the sample stores the start of this step with its heading and distance,
            // projectSample on it reproduces the step, which updateEstimate's replay relies on.
            PositionSample a_Sa = new PositionSample(this, lastTimestamp , longitude, latitude, engine.getHeading() , dist, accuracy);
            
            history.add(a_Sa);
            if( history.size() > maxHistory ) { history.remove( 0 ); }
            float a_Dc = (float) (dist * engine.getDistanceScale());
            double a_Wk = Math.toRadians( engine.getHeading() );
            double a_Flo = Math.toRadians( latitude );
            double a_Flo2 = Math.toRadians( longitude );
            double a_Le = Math.asin( Math.sin( a_Flo ) * Math.cos( a_Dc / GeoUtils.EARTH_RADIUS ) + Math.cos( a_Flo ) * Math.cos( a_Wk ) * Math.sin( a_Dc / GeoUtils.EARTH_RADIUS ) );
            double a_Z = a_Flo2 + Math.atan2( Math.sin( a_Wk ) * Math.cos( a_Flo ) * Math.sin( a_Dc / GeoUtils.EARTH_RADIUS ), Math.cos( a_Dc / GeoUtils.EARTH_RADIUS ) - Math.sin( a_Flo ) * Math.sin( a_Le ) );
            //當前位置座標
            this.latitude = Math.toDegrees( a_Le );
            longitude = Math.toDegrees( a_Z );
            // For example, accuracy 4.0 becomes 4.5 after one step.
            accuracy += noiseStep;
        }
    }
    /**
     * 功能：將收到的環境資料推算出的點做融合
     * @param timeStamp 該筆座標生成時間
     * @param P1X 緯度座標
     * @param P1Y 經度座標
     * @param P1Ncx 該筆座標精確度
     */
    void updateEstimate(long timeStamp,double P1X,double P1Y,double P1Ncx) {
        // First fix: taken as it is for both raw and smoothed position, and its error becomes the
        // accuracy.
        if (Double.isNaN(accuracy)) {
            latitude = P1X;
            longitude = P1Y;
            smoothedLatitude = P1X;
            smoothedLongitude = P1Y;
            accuracy = P1Ncx;
        } else if (!engine.isStepTrackingEnabled()) {
            //以濾波權重取加權平均
            latitude = latitude * filterWeight + P1X * (1. - filterWeight);
            longitude = longitude * filterWeight + P1Y * (1. - filterWeight);
            // In this mode, accuracy becomes the distance from the smoothed position to the new
            // raw one, not the fix's reported error.
            accuracy = engine.distance(smoothedLongitude, smoothedLatitude, longitude, latitude);

            //set the update interval
            if(accuracy < 10.0) {
                handler.setInterval(10L);
            }else{
                handler.setInterval(10L);
            }
        } else {
            // Step tracking on: finds the logged step nearest the fix's time so the fix can be
            // applied where it was measured.
            PositionSample a_Pm = findClosestSample(timeStamp);
            // no matching sample, or the fix is newer than the latest sample: fuse with the current position
            if( a_Pm == null || history.size()>0 && timeStamp > ((PositionSample) history.get(history.size()-1)).timestamp ){ a_Pm = null; }
            if( a_Pm == null ) {
                // Each side is weighted by the other's error. For example, accuracy 4 and fix
                // error 12 put 0.75 on the current position and 0.25 on the fix, and the new
                // accuracy is 4*12/16 = 3.
                latitude = P1Ncx / (accuracy + P1Ncx) * latitude + accuracy / (accuracy + P1Ncx) * P1X;
                longitude = P1Ncx / (accuracy + P1Ncx) * longitude + accuracy / (accuracy + P1Ncx) * P1Y;
                accuracy = accuracy * P1Ncx / (accuracy + P1Ncx);
            } else {
                // Replay: the matched sample is corrected with the same blend. Each later sample's
                // start is then set to the previous projected end and its accuracy to the previous
                // accuracy plus noiseStep, so the steps since the fix are redone from the
                // corrected point.
                boolean a_AdjustmentStarted = false;
                PositionSample a_PreviousSample = null;
                GeoPoint a_PreviousProjection = null;
                ListIterator a_Li = history.listIterator();
                while( a_Li.hasNext() ) {
                    PositionSample a_Sample = (PositionSample) a_Li.next();
                    // Checked before the match test below, so the matched sample itself is not
                    // overwritten here; the flag turns true only inside that match branch.
                    if (a_AdjustmentStarted) {
                        a_Sample.longitude = a_PreviousProjection.longitude;  
                        a_Sample.latitude = a_PreviousProjection.latitude;
                        a_Sample.accuracy = a_PreviousSample.accuracy + noiseStep;                        
                        a_PreviousProjection = projectSample( a_Sample );
                        a_PreviousSample = a_Sample;
                    }
                    if( a_Sample == a_Pm || a_AdjustmentStarted ) {
                        if( a_Sample == a_Pm ){
                            a_AdjustmentStarted = true;
                            a_Sample.latitude = P1Ncx / (a_Sample.accuracy + P1Ncx) * a_Sample.latitude + a_Sample.accuracy / (a_Sample.accuracy + P1Ncx) * P1X;
                            a_Sample.longitude = P1Ncx / (a_Sample.accuracy + P1Ncx) * a_Sample.longitude + a_Sample.accuracy / (a_Sample.accuracy + P1Ncx) * P1Y;
                            a_Sample.accuracy = a_Sample.accuracy * P1Ncx / (a_Sample.accuracy + P1Ncx);
                            // The projection of the corrected sample is where its step ended,
                            // which becomes the start of the next sample.
                            a_PreviousProjection = projectSample( a_Sample );
                        }
                        a_PreviousSample = a_Sample;
                    }
                }
                // The last projection is the end of the newest step and becomes the current
                // position, with the last replayed sample's accuracy.
                if( a_PreviousProjection != null ) {
                    latitude = a_PreviousProjection.latitude;
                    longitude = a_PreviousProjection.longitude;
                    accuracy = a_PreviousSample.accuracy;
                }
            }
        }
    }

    /**
     * a_Wi holds scan batches, each a List of ScanResult; this first pass keeps each distinct
     * BSSID and SSID pair once across all batches.
     */
    void locateFromScanResults(List a_Wi) {
        List a_AccessPointList = new ArrayList();
        List a_SignalStrengthList = new ArrayList();
        List a_ScanResultInfoList = new ArrayList();
        Iterator a_Ix = a_Wi.iterator();
        while( a_Ix.hasNext() ) {   
            ListIterator a_Ix2 = ((List) a_Ix.next()).listIterator();
            while( a_Ix2.hasNext() ) {
                ScanResult a_Res = (ScanResult) a_Ix2.next();
                long a_MacAddr = AccessPoint.macToLong(a_Res.BSSID);
                boolean a_Found = false;
                ListIterator a_Ix3 = a_ScanResultInfoList.listIterator();
                while( a_Ix3.hasNext() ) {
                    AccessPoint a_ScanResultInfo = (AccessPoint) a_Ix3.next();
                    if( a_ScanResultInfo.id == a_MacAddr && a_ScanResultInfo.ssid.equals( a_Res.SSID ) ) {
                        a_Found = true;
                        break;
                    }
                }
                if( !a_Found ) { a_ScanResultInfoList.add(new AccessPoint( a_MacAddr, a_Res.SSID )); }
            }
        }
        int a_Sz = a_ScanResultInfoList.size();
        for(int a_ScIx = 0; a_ScIx < a_Sz; a_ScIx++) {
            // A binary search only works if engine.building.accessPoints is sorted in AccessPoint's
            // natural order.
            int a_SsIx = Collections.binarySearch(engine.building.accessPoints, new AccessPoint( ((AccessPoint) a_ScanResultInfoList.get(a_ScIx)).id, ((AccessPoint) a_ScanResultInfoList.get(a_ScIx)).ssid ));
            // Access points not found in the building list are skipped.
            if (a_SsIx >= 0) {
                double a_RssiSum = 0.;
                int a_RssiCnt = 0;
                // Averages RSSI over the batches, counting at most one match per batch because of
                // the break; for example, -60 and -70 give -65.
                ListIterator a_Ix4 = a_Wi.listIterator();
                while( a_Ix4.hasNext() ) {
                    ListIterator a_Ix5 = ((List) a_Ix4.next()).listIterator();
                    while( a_Ix5.hasNext() ) {
                        ScanResult a_Rslt = (ScanResult) a_Ix5.next();
                        long a_MacHex = AccessPoint.macToLong(a_Rslt.BSSID);
                        if(((AccessPoint) a_ScanResultInfoList.get(a_ScIx)).ssid.equals(a_Rslt.SSID) && ((AccessPoint) a_ScanResultInfoList.get(a_ScIx)).id == a_MacHex) {
                            a_RssiSum += a_Rslt.level;
                            a_RssiCnt++;
                            break;
                        }
                    }
                }
                if( a_RssiCnt != 0 ) {
                    double a_Rssi = a_RssiSum / a_RssiCnt;
                    // Keeps both lists sorted by descending RSSI at the same indices. An access
                    // point whose mean equals one already present goes in beside it.
                    int a_PlcIx = Collections.binarySearch(a_SignalStrengthList, a_Rssi, new DescendingDoubleComparator());
                    // binarySearch returns minus the insertion point minus 1 when the value is
                    // absent, so -3 becomes index 2.
                    a_PlcIx = a_PlcIx < 0 ? -a_PlcIx - 1 : a_PlcIx;
                    a_SignalStrengthList.add(a_PlcIx, a_Rssi);
                    a_AccessPointList.add(a_PlcIx, engine.building.accessPoints.get(a_SsIx));
                }
            }
        }
        engine.update();
        LocationFix a_LocFix = engine.locateByWifi( a_AccessPointList, a_SignalStrengthList );
        // lastFix is stored even when the checks below reject the fix.
        engine.lastFix = a_LocFix;

        // A fix with error above 1000, a NaN coordinate or a coordinate of exactly 0 is rejected
        // and leaves the estimate untouched.
        if (a_LocFix.error > 1000. ||
                Double.isNaN(a_LocFix.longitude) || Double.isNaN(a_LocFix.latitude) ||
                a_LocFix.longitude == 0. || a_LocFix.latitude == 0.) {
            return;
        }
        engine.fixLongitude = a_LocFix.longitude;
        engine.fixLatitude = a_LocFix.latitude;
        // The fix is dated 700 ms in the past, so with step tracking on it is matched to the step
        // logged about that long ago.
        updateEstimate(System.currentTimeMillis() - 700L,engine.fixLatitude,engine.fixLongitude,a_LocFix.error);
    }

    /**
     * For example, accuracy 6 gives a radius of 2; it is NaN before the first fix.
     */
    public double getAccuracyRadius() { return accuracy / 3.; }

    /**
     * Same as advance, but steers by engine.getSecondaryHeading for both the logged sample and the
     * move.
     */
    void advanceAlternate(float dist) {
        if (!Double.isNaN(accuracy)) {           
            lastTimestamp = System.currentTimeMillis();
            PositionSample a_Sa = new PositionSample(this, lastTimestamp , longitude, latitude, engine.getSecondaryHeading() , dist, accuracy);
            
            history.add(a_Sa);
            if( history.size() > maxHistory ) { history.remove( 0 ); }
            float a_Dc = (float) (dist * engine.getDistanceScale());
            double a_Wk = Math.toRadians( engine.getSecondaryHeading() );
            double a_Flo = Math.toRadians( latitude );
            double a_Flo2 = Math.toRadians( longitude );
            double a_Le = Math.asin( Math.sin( a_Flo ) * Math.cos( a_Dc / GeoUtils.EARTH_RADIUS ) + Math.cos( a_Flo ) * Math.cos( a_Wk ) * Math.sin( a_Dc / GeoUtils.EARTH_RADIUS ) );
            double a_Z = a_Flo2 + Math.atan2( Math.sin( a_Wk ) * Math.cos( a_Flo ) * Math.sin( a_Dc / GeoUtils.EARTH_RADIUS ), Math.cos( a_Dc / GeoUtils.EARTH_RADIUS ) - Math.sin( a_Flo ) * Math.sin( a_Le ) );
            //當前位置座標
            this.latitude = Math.toDegrees( a_Le );
            longitude = Math.toDegrees( a_Z );
            accuracy += noiseStep;
        }
    }

    /**
     * 功能：依訊號強度排序基地台讀數後進行定位
     * @param records 裝有基地台資訊的物件
     * @see BeaconReading
     */
    void locateFromRecords(List records) {
        // The records are copied, then sorted by descending RSSI. A reading with the same RSSI as
        // one already kept goes in beside it.
        List a_AccessPtList = new ArrayList(records);
        List a_AccessPts = new ArrayList();
        List a_Observations = new ArrayList();
        ListIterator a_Ix = a_AccessPtList.listIterator();
        while( a_Ix.hasNext() ) {
            BeaconReading a_Rec = (BeaconReading) a_Ix.next();
            int a_Idx = Collections.binarySearch(a_Observations, a_Rec.getRssi(), new DescendingDoubleComparator());
            a_Idx = a_Idx < 0 ? -a_Idx - 1 : a_Idx;
            // Inserting both values at the same index keeps the two lists aligned, so the i-th
            // RSSI belongs to the i-th beacon.
            a_Observations.add(a_Idx, a_Rec.getRssi() ); a_AccessPts.add(a_Idx, a_Rec.beacon );
        }
        engine.update();
        LocationFix a_LocFix = engine.locateByBeacons(a_AccessPts, a_Observations);
        engine.lastFix = a_LocFix;
        // Same acceptance checks as the Wi-Fi path.
        if (a_LocFix.error > 1000. ||
                Double.isNaN(a_LocFix.longitude) || Double.isNaN(a_LocFix.latitude) ||
                a_LocFix.longitude == 0. || a_LocFix.latitude == 0.) {
            return;
        }

        engine.fixLongitude = a_LocFix.longitude;
        engine.fixLatitude = a_LocFix.latitude;
        // Unlike the Wi-Fi path, the fix is stamped with the current time. Unless a step was
        // logged in the same millisecond, it is newer than every sample and is blended with the
        // current position.
        updateEstimate(System.currentTimeMillis(),engine.fixLatitude,engine.fixLongitude,a_LocFix.error);
    }

    void inflateAccuracy() {
        // For example, accuracy 3 becomes 5; a NaN accuracy stays NaN.
        accuracy += noiseJump;
    }
    
    void smooth () {
        // Exponential smoothing: with smoothing 0.8, the smoothed value moves 20% of the way
        // toward the raw position each tick. A NaN smoothed value stays NaN until setPosition or
        // the first fix sets it.
        smoothedLatitude = smoothing * smoothedLatitude + (1. - smoothing) * latitude;
        smoothedLongitude = smoothing * smoothedLongitude + (1. - smoothing) * longitude;
        // The listener is notified on every call, even when the position has not moved.
        if(engine.positionListener != null){
           engine.positionListener.onPositionChanged();
        }
    }
 }
