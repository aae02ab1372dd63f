/*
 * Pairs a MapTarget with its score for a RankingContext; compareTo puts higher scores first, for
 * example 0.9 before 0.4, and equal scores compare as 0.
 */
package com.fenrovia.engine;

/**
 * 已評分的地圖符號資料容器類別
 * @see RankingContext
 */
class ScoredTarget implements Comparable {
    ScoredTarget(RankingContext newOwner, MapTarget newTarget, double newScore){
        owner  = newOwner;
        target = newTarget;
        score  = newScore;
    }
    final RankingContext owner;
    public final MapTarget target;
    public final double score;
    public int compareByScore(ScoredTarget other){ return score > other.score ? -1 : ( score == other.score ? 0 : 1 ); }
    @Override
    public int compareTo(Object o){ return compareByScore((ScoredTarget) o); }
 }
