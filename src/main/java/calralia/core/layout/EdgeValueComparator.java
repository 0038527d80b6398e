package calralia.core.layout;

import java.util.Comparator;

final class EdgeValueComparator
  implements Comparator
{
  private TimedSorter owner;

  EdgeValueComparator(TimedSorter paramTimedSorter)
  {
    owner = paramTimedSorter;
  }

  @Override
  public final int compare(Object paramObject1, Object paramObject2) { return (int)owner.values[((Edge)paramObject1).getTarget().indexedCount()] -
      (int)
      owner.values[((Edge)paramObject2)
      .getTarget().indexedCount()];
  }
}
