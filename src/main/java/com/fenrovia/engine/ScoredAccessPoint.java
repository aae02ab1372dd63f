/*
 * Pairs an AccessPoint with its score for a RankingContext so lists of them can be ranked.
 */
package com.fenrovia.engine;

/**
 * 已評分的熱點資料容器類別
 * @see RankingContext
 */
class ScoredAccessPoint implements Comparable {
    ScoredAccessPoint(RankingContext newOwner, AccessPoint newAccessPoint, double newScore){
        owner      = newOwner;
        accessPoint = newAccessPoint;
        score      = newScore;
    }
    final RankingContext owner;
    public final AccessPoint accessPoint;
    public final double score;
    public int compareByScore(ScoredAccessPoint other){
        // Returns -1 when this score is larger, so sorting puts higher scores first; for example,
        // 5 against 3 gives -1.
        return score > other.score ? -1 : ( score == other.score ? 0 : 1 );
    }
    @Override
    public int compareTo(Object o){ return compareByScore((ScoredAccessPoint) o); }
 }
