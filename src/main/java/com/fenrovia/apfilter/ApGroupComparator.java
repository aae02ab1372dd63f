/*
 * Sorts ApGroup objects with the largest group first.
 */
package com.fenrovia.apfilter;

import java.util.Comparator;

class ApGroupComparator
  implements Comparator
{
  final ApScanList owner;

  ApGroupComparator(ApScanList owner)
  {
    this.owner = owner;
  }

  public int compareGroups(ApGroup lhs, ApGroup rhs) {
    // Sizes 5 and 3 put the five-member group first; two singletons at -40 and -70 put -40 first;
    // any other equal sizes tie.
    return (lhs.members.size() == rhs.members.size()) && (lhs.members.size() == 1) ? rhs.maxLevel - lhs.maxLevel : rhs.members.size() - lhs.members.size();
  }

  @Override
  public int compare(Object lhs, Object rhs)
  {
    return compareGroups((ApGroup)lhs, (ApGroup)rhs);
  }
}
