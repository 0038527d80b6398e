package calralia.core.layout;

import java.util.Comparator;

/**
 * Ascending order by the metric value of each edge's target node.
 */
final class SecondaryComparator implements Comparator {
    private ElementCursor metric;

    @Override
    public final int compare(Object startEdge, Object endEdge) {
        DualChainGraph edge = ((Edge) startEdge).getTarget();
        DualChainGraph i = ((Edge) endEdge).getTarget();
        double v1;
        if ((v1 = metric.getDouble(edge) - metric.getDouble(i)) <= 0.0D) {
            return v1 >= 0.0D ? 0 : -1;
        }
        return 1;
    }

    public SecondaryComparator(ElementCursor m) {
        metric = m;
    }
}
