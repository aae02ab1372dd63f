/*
 * Orders Double values from largest to smallest, so sorts and binary searches put the highest
 * value first.
 */
package com.fenrovia.engine;

import java.util.Comparator;

class DescendingDoubleComparator implements Comparator {
    public int compareDescending(Double a, Double b) {	
		return a > b ? -1 : ( a < b ? 1 : 0 ); 
    }
    @Override
    public int compare(Object a, Object b) { return compareDescending((Double)a, (Double)b); }
 }
