/*
 * Graph vertex used by ShortestPath, built from a RouteNodeSpec and its Floor. It copies the
 * spec's index, encoded coordinates, decoded coordinates and region link, and carries the mutable
 * search state (cost, parent, visited, queued) that findPath resets and fills on each run.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * 路網節點類別
 * @see ShortestPath
 */
class RouteNode {
    /** 本節點路徑長度 */
    int cost;    
    /** 本節點資訊儲存點 */
    Region link;
    /** 本節點前一個尋路節點 */
    RouteNode parent;
    /** 本節點鄰近節點列表 */
    public List neighbors;
    /** 本節點已拜訪旗標 */
    boolean visited;
    /** 本節點加入佇列旗標 */
    boolean queued;
    /** 本節點流水號 */
    final int index;
    /** 本節點經度 */
    final double longitude;
    /** 本節點緯度 */
    final double latitude;
    /** 本節點解碼後的緯度 */
    private final double la;
    /** 本節點解碼後的經度 */
    private final double lo;
    /** 本節點所在樓層 */
    final Floor floor;
    /**
     * 節點實體建構
     * @param a_Spec 路網節點格式描述物件
     * @param floor 節點所屬樓層的地圖資料容器物件
     */
    public RouteNode(RouteNodeSpec a_Spec, Floor floor) {
        // -1 is the "not yet reached" cost that findPath tests for, so a fresh node counts as
        // unreached.
        cost = -1;
        link = null;
        parent = null;
        // Starts empty, so the node has no edges until entries are added to this list.
        neighbors = new ArrayList();
        visited = false;
        queued = false;
        index = a_Spec.index;
        // Encoded level-22 values, which edgeCost subtracts directly; the decoded degrees are kept
        // separately in la and lo.
        longitude = a_Spec.longitude;
        latitude = a_Spec.latitude;
        la = a_Spec.getLatitude();
        lo = a_Spec.getLongitude();
        this.floor = floor;
        link = a_Spec.link;
    }
    /** 取得本節點解碼後的緯度 */
    public double getDecodedLatitude(){ return la; }
    /** 取得本節點解碼後的經度 */
    public double getDecodedLongitude(){ return lo; }
}
