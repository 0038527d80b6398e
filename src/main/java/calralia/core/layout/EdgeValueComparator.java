/*
 * Orders edges by the sorter's values at their targets' indices. Each value is cut to an int
 * first, so 2.9 and 2.1 compare equal.
 */
package calralia.core.layout;

import java.util.Comparator;

final class EdgeValueComparator
  implements Comparator
{
  private TimedSorter owner;

  EdgeValueComparator(TimedSorter sorter)
  {
    owner = sorter;
  }

  @Override
  public final int compare(Object first, Object second) { return (int)owner.values[((Edge)first).getTarget().getIndex()] -
      (int)
      owner.values[((Edge)second)
      .getTarget().getIndex()];
  }
}
