package calralia.core.layout;

import java.util.Comparator;

/**
 * Orders edges by target center x. The difference is scaled by 100 and truncated, so targets under
 * 0.01 apart compare equal.
 */
public final class PositionComparator implements Comparator {

    @Override
    public final int compare(Object adapted, Object originalObject) {
        DualChainGraph adaptedNode = ((Edge) adapted).getTarget();
        DualChainGraph origNode = ((Edge) originalObject).getTarget();
        ShapeModel graph = (ShapeModel) adaptedNode.getOwner();
        double adaptedX = graph.getCenterX(adaptedNode);
        double origX = graph.getCenterX(origNode);
        return (int) (100.0D * (adaptedX - origX));
    }
}
