/*
 * Runs a Dijkstra-style search over RouteNode objects. findPath first resets every node's search
 * state, then repeatedly settles the cheapest unsettled node from a growing work list and relaxes
 * its neighbours with edgeCost, recording parent links so a route can be traced back from the end
 * node. Transfer regions such as stairs, escalators and elevators are filtered by the global
 * TransferMode.mode and by whether they link to the current node. Results live in the nodes' cost
 * and parent fields, so they must be read before the next search overwrites them.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 最短路徑搜尋計算工具類別
 * @see RouteNode
 * @see RouteNodeSpec
 */
class ShortestPath {
    /**
     * 功能：直線連接兩個節點的距離成本
     * 計算兩個節點之間的路徑長度
     * 如果兩個節點不一樣樓層那直接給 100000
     * @param a_A 第一個節點
     * @param a_B 第二個節點
     * @return 節點距離
     * @see RouteNode
     */
    static int edgeCost(RouteNode a_A, RouteNode a_B){
        // Any floor change costs a flat 100000, whatever the two positions are.
        if (a_A.floor.number != a_B.floor.number) {
            return 100000;
        } else {
            // Manhattan distance on the level-22 encoded coordinates, truncated to int; for
            // example, deltas of 3.7 and 2.5 give 6.
            return (int)(Math.abs(a_A.latitude-a_B.latitude) + 
                         Math.abs(a_A.longitude-a_B.longitude));
        }
    }
    /**
     * 功能：Dijkstra 最短路徑搜尋演算法
     * 搜尋指定兩節點間最短路徑
     * @param a_Nodes 地圖上所有需要計算的節點
     * @param a_Start 起點
     * @param a_End 終點
     * @param a_EndIsDest 為 true 時抵達終點即結束搜尋
     * @return 起點或終點不在節點列表中時傳回 false，否則傳回 a_EndIsDest
     * @see RouteNode
     */
    static boolean findPath(List a_Nodes, 
                            RouteNode a_Start, 
                            RouteNode a_End, 
                            boolean a_EndIsDest) {
        // Null inputs return false before any node state is touched.
        if( a_Nodes == null || a_Start == null || a_End == null ) {
            return false;
        } else {
            boolean a_StartIsPresent = false;
            boolean a_EndIsPresent   = false;
            Iterator a_Ix = a_Nodes.iterator();
            while( a_Ix.hasNext() ) {
                RouteNode a_Tmp = (RouteNode) a_Ix.next();
                // Reset pass: the start gets cost 0 and every other node -1 (unreached), and flags
                // and parents are cleared, so nothing from an earlier search carries over.
                if( a_Tmp == a_Start ){ a_Tmp.cost = 0; a_StartIsPresent = true; } 
                else {
                    if( a_Tmp == a_End ){ a_Tmp.cost = -1; a_EndIsPresent = true; } 
                    else { a_Tmp.cost = -1; }
                }
                a_Tmp.queued = false;
                a_Tmp.visited = false;
                a_Tmp.parent = null;
            }
            // If either endpoint is not in the list, the result is false, with node state already
            // reset.
            if( !a_StartIsPresent || !a_EndIsPresent ) { return false; } else {
                // a_W holds every node ever queued, settled or not; it only grows, and each round
                // scans all of it.
                List a_W = new ArrayList();
                a_W.add( a_Start );
                // Each round settles at most one node, so the loop runs no more rounds than there
                // are nodes.
                for( int a_K = 0; a_K < a_Nodes.size(); a_K++ ) {
                    int a_TmpCost = Integer.MAX_VALUE;
                    RouteNode a_Tmp = null;
                    Iterator a_Ix2 = a_W.iterator();
                    while( a_Ix2.hasNext() ) {
                        RouteNode a_Tmp2 = (RouteNode) a_Ix2.next();
                        // Picks the unsettled node with the smallest known cost; unreached nodes
                        // (-1) are skipped.
                        if( a_Tmp2.cost < a_TmpCost && a_Tmp2.cost != -1 && !a_Tmp2.visited ) { a_Tmp = a_Tmp2; a_TmpCost = a_Tmp2.cost; }
                    }
                    // No candidate means every reachable node is settled; the search ends, and an
                    // end node still at cost -1 was not reached.
                    if( a_TmpCost == -1 || a_Tmp == null ) { break; } else {
                        // Once the end is the cheapest unsettled node its cost is final, so the
                        // search stops here; with a_EndIsDest false, it goes on and yields costs
                        // from the start to every reachable node.
                        if( a_Tmp == a_End && a_EndIsDest ) { return true; }
                        for( int a_Z = 0; a_Z < a_Tmp.neighbors.size(); a_Z++ ) {
                            if( !((RouteNode) a_Tmp.neighbors.get(a_Z)).visited ) {
                                boolean a_Bl = false;
                                // Only neighbours whose region type is "transfer" are filtered;
                                // any other neighbour keeps a_Bl false and is relaxed.
                                if( ((RouteNode) a_Tmp.neighbors.get(a_Z)).link != null && 
                                    ((RouteNode) a_Tmp.neighbors.get(a_Z)).link.type != null && 
                                    ((RouteNode) a_Tmp.neighbors.get(a_Z)).link.type.equals("transfer")) {
                                    boolean a_Bol = false;
                                    // Mode 0 allows any transfer, 1 only stairs, 2 only
                                    // escalators, 3 only elevators and 4 anything but stairs; any
                                    // other mode blocks every transfer.
                                    if(TransferMode.mode == 0){a_Bol = true;}
                                    else if(TransferMode.mode == 1){
                                           if(((RouteNode) a_Tmp.neighbors.get(a_Z)).link.transferType.equals("stair")){a_Bol = true;}
                                    } 
                                    else if(TransferMode.mode == 2){
                                           if(((RouteNode) a_Tmp.neighbors.get(a_Z)).link.transferType.equals("escalator")){a_Bol = true;}
                                    }
                                    else if(TransferMode.mode == 3){
                                           if(((RouteNode) a_Tmp.neighbors.get(a_Z)).link.transferType.equals("elevator")){a_Bol = true;}
                                    }
                                    else if(TransferMode.mode == 4){
                                           if(!((RouteNode) a_Tmp.neighbors.get(a_Z)).link.transferType.equals("stair")){a_Bol = true;}
                                    }                                    
                                    if(a_Bol){
                                        // Stepping onto a transfer from a node that is not a
                                        // transfer is allowed, as is moving between transfers in
                                        // the same group.
                                        if (a_Tmp.link == null) {a_Bl = false;}
                                        else if (a_Tmp.link.type == null) { a_Bl = false; } 
                                        else if (!a_Tmp.link.type.equals("transfer")) { a_Bl = false; } 
                                        else {
                                            if (a_Tmp.link.getGroupId() == ((RouteNode) a_Tmp.neighbors.get(a_Z)).link.getGroupId()) { a_Bl = false; } 
                                            else {
                                                // 未連結到目前節點的轉乘點不可通行
                                                a_Bl = true;
                                                // Between transfers of different groups, the move is
                                                // allowed only if the neighbour's linkedIds lists
                                                // the current region's id; for example, current id 7
                                                // with linkedIds [3, 7] passes.
                                                Iterator a_Ix3 = ((RouteNode) a_Tmp.neighbors.get(a_Z)).link.linkedIds.iterator();
                                                while (a_Ix3.hasNext()) {
                                                    int a_Tst = ((Integer) a_Ix3.next()).intValue();
                                                    if (a_Tst == a_Tmp.link.id) { a_Bl = false; break; }
                                                }
                                            }
                                        }                                    
                                    } else {a_Bl=true;}
                                }    
                                if (!a_Bl) {
                                    // The new cost is the settled cost plus the edge cost; a
                                    // neighbour is updated only if unreached or strictly cheaper,
                                    // so a tie keeps the first parent found.
                                    int a_NewCost = a_Tmp.cost + edgeCost(a_Tmp, (RouteNode) a_Tmp.neighbors.get(a_Z));
                                    if( ((RouteNode) a_Tmp.neighbors.get( a_Z )).cost == -1 || a_NewCost < ((RouteNode) a_Tmp.neighbors.get( a_Z )).cost ) {
                                        ((RouteNode) a_Tmp.neighbors.get( a_Z )).cost = a_NewCost;
                                        ((RouteNode) a_Tmp.neighbors.get( a_Z )).parent = a_Tmp;
                                        // The queued flag keeps a node from entering a_W twice; a
                                        // lowered cost is still seen on the next scan because a_W
                                        // holds the same node object.
                                        if( !((RouteNode) a_Tmp.neighbors.get(a_Z)).queued ) { 
                                            ((RouteNode) a_Tmp.neighbors.get(a_Z)).queued = true;
                                            a_W.add( a_Tmp.neighbors.get(a_Z) ); 
                                        }
                                    }
                                }
                            }
                        }
                        // Marked settled only after relaxing, so it is never selected or relaxed
                        // again.
                        a_Tmp.visited = true;
                    }
                }
                // Reached after the loop ends without the early return.
                return a_EndIsDest;
            }
        }
    }
}
