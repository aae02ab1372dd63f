package com.fenrovia.engine;

import java.util.List;

/**
 * 已評分的運算群集資料容器類別
 * @see RankingContext
 */
public class ScoredCluster implements Comparable {
    //以指定參數產生一群集實體
    ScoredCluster(RankingContext newOwner, 
                  double newLatitude, 
                  double newLongitude,
                  int newOrder, 
                  double newScore) {
        owner     = newOwner;
        latitude  = newLatitude;
        longitude = newLongitude;
        order     = newOrder;
        score     = newScore;
    }
    /** 群集評分 */
    public final double score;
    /** 群集經度 */
    public final double longitude;
    /** 群集緯度 */
    public final double latitude;
    /** 此群集所屬的排名物件 */
    final RankingContext owner;
    /** 群集次序號碼 */
    final int order;

    int depth;
    RankingContext parentCluster;
    List members;
    public int compareByScore( ScoredCluster other ) {
        // Math.pow(order, 0.0) is always 1, so only 1/score matters. For positive scores, the
        // lower score sorts first. Equal scores compare as 0.
        return Double.compare( Math.pow( other.order, 0.0 ) / other.score, Math.pow( order, 0.0 ) / score );
    }
    @Override
    public int compareTo(Object o) { return compareByScore((ScoredCluster) o); }
 }
