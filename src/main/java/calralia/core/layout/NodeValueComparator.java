package calralia.core.layout;

import java.util.Comparator;

final class NodeValueComparator
  implements Comparator
{
  private TimedSorter owner;

  NodeValueComparator(TimedSorter paramTimedSorter)
  {
    owner = paramTimedSorter;
  }

  @Override
  public final int compare(Object paramObject1, Object paramObject2) { double d = owner.values[((DualChainGraph)paramObject1).indexedCount()] -
      owner.values[((DualChainGraph)paramObject2)
      .indexedCount()];
    if (d > 0.0D)
      return 1;
    if (d >= 0.0D)
      return 0;
    return -1;
  }
}
