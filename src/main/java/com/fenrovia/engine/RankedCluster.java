package com.fenrovia.engine;

import java.util.List;

public class RankedCluster implements Comparable {
    public double score;
    public double longitude;
    public double latitude;
    public List items;

    /**
     * Sorts by ascending score. It never returns 0, so equal scores compare as less.
     */
    public int compareByScore( RankedCluster groupOfClusters ) { return score > groupOfClusters.score ? 1 : -1; }
    @Override
    public int compareTo(Object o) { return compareByScore( (RankedCluster) o ); }
 }
