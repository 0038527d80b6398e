/*
 * Orders nodes ascending by the sorter's values at their indices. The double difference becomes
 * -1, 0 or 1, so fractional gaps still count, and a NaN difference gives -1.
 */
package calralia.core.layout;

import java.util.Comparator;

final class NodeValueComparator
  implements Comparator
{
  private TimedSorter owner;

  NodeValueComparator(TimedSorter sorter)
  {
    owner = sorter;
  }

  @Override
  public final int compare(Object first, Object second) { double diff = owner.values[((DualChainGraph)first).getIndex()] -
      owner.values[((DualChainGraph)second)
      .getIndex()];
    if (diff > 0.0D)
      return 1;
    if (diff >= 0.0D)
      return 0;
    return -1;
  }
}
