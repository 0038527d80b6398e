package calralia.core.layout;

import java.util.Comparator;

/**
 * Orders edges by the value indices gives to each edge's source or target. indices must cover
 * every endpoint's getIndex.
 */
final class EndpointComparator implements Comparator {
    private boolean useSource;
    private int[] indices;

    @Override
    public final int compare(Object first, Object second) {
        if (this.useSource) {
            return this.indices[((Edge)first).getSource().getIndex()] - this.indices[((Edge)second).getSource().getIndex()];
        }
        return this.indices[((Edge)first).getTarget().getIndex()] - this.indices[((Edge)second).getTarget().getIndex()];
    }

    EndpointComparator(int[] indices, boolean useSource) {
        this.indices = indices;
        this.useSource = useSource;
    }
}
