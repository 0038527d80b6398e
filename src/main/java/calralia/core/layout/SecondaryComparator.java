/*
 * Orders edges by a double metric read from each edge's target node, returning -1, 0 or 1 by the
 * sign of the difference.
 */
package calralia.core.layout;

import java.util.Comparator;

final class SecondaryComparator implements Comparator {
    private ElementCursor metric;

    @Override
    public final int compare(Object firstEdge, Object secondEdge) {
        DualChainGraph firstNode = ((Edge) firstEdge).getTarget();
        DualChainGraph secondNode = ((Edge) secondEdge).getTarget();
        double diff;
        // A NaN difference fails the <= test and compares as 1.
        if ((diff = metric.getDouble(firstNode) - metric.getDouble(secondNode)) <= 0.0D) {
            return diff >= 0.0D ? 0 : -1;
        }
        return 1;
    }

    public SecondaryComparator(ElementCursor metric) {
        this.metric = metric;
    }
}
