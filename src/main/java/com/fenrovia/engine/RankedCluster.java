/*
 * Holds a cluster's position, score and item list; its natural order sorts by ascending score
 * through Double.compare.
 */
package com.fenrovia.engine;

import java.util.List;

public class RankedCluster implements Comparable {
    public double score;
    public double longitude;
    public double latitude;
    public List items;

    /**
     * Sorts by ascending score; equal scores compare as 0.
     */
    public int compareByScore( RankedCluster other ) { return Double.compare( score, other.score ); }
    @Override
    public int compareTo(Object o) { return compareByScore( (RankedCluster) o ); }
 }
