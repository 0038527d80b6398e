package calralia.core.layout;

import java.util.Comparator;

/**
 * Ascending order by the metric value of each edge's source node.
 */
final class PrimaryComparator implements Comparator {
    private ElementCursor metric;

    @Override
    public final int compare(Object startEdge, Object endEdge) {
        DualChainGraph edge = ((Edge) startEdge).getSource();
        DualChainGraph i = ((Edge) endEdge).getSource();
        double v1;
        if ((v1 = metric.getDouble(edge) - metric.getDouble(i)) <= 0.0D) {
            return v1 >= 0.0D ? 0 : -1;
        }
        return 1;
    }

    public PrimaryComparator(ElementCursor m) {
        metric = m;
    }
}
