/*
 * Describes a route node before a RouteNode is built from it: it holds an index, search fields and
 * coordinates encoded by CoordinateCodec at level 22, and decodes them back to degrees on request.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.geo.CoordinateCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * 路網節點格式描述類別
 * @see RouteNode
 */
class RouteNodeSpec {
    /** 預設節點路徑成本 */
    int distance;
    /** 預設節點資訊儲存點 */
    Region link;
    /** 預設節點前一個尋路節點 */
    RouteNodeSpec previous;
    /** 預設節點鄰近節點列表 */
    public List neighbors;
    /** 此節點已拜訪旗標 */
    boolean visited;
    /** 預設節點是否已擴張 */
    boolean expanded;
    /** 預設節點流水號 */
    public final int index;
    /** 預設節點經度 */
    public final double longitude;
    /** 預設節點緯度 */
    public final double latitude;
    /** 節點實體初使化 */
    public RouteNodeSpec(int newIndex, double newLat, double newLng){
        // -1 marks a distance not yet set, the same sentinel RouteNode uses for cost.
        distance = -1;
        link = null;
        previous = null;
        neighbors = new ArrayList();
        visited = false;
        expanded = false;
        index = newIndex;
        // Encoding and the decoding getters both use level 22, as LogEntry does, so changing the
        // level in one place alone would make the decoded values differ from the inputs.
        longitude = CoordinateCodec.encodeLongitude(newLng, (byte) 22);
        latitude = CoordinateCodec.encodeLatitude(newLat, (byte) 22);
    }
    /** 取得此節點解碼後的緯度 */
    public double getLatitude(){ return CoordinateCodec.decodeLatitude(latitude, (byte) 22); }
    /** 取得此節點解碼後的經度 */
    public double getLongitude(){ return CoordinateCodec.decodeLongitude(longitude, (byte) 22); }
}
