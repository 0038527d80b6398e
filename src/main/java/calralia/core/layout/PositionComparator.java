/*
 * Orders edges by the x center of their target nodes, read from the ShapeModel owning the first
 * edge's target.
 */
package calralia.core.layout;

import java.util.Comparator;

public final class PositionComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        DualChainGraph firstTarget = ((Edge) first).getTarget();
        DualChainGraph secondTarget = ((Edge) second).getTarget();
        ShapeModel graph = (ShapeModel) firstTarget.getOwner();
        double firstX = graph.getCenterX(firstTarget);
        double secondX = graph.getCenterX(secondTarget);
        // Scaled by 100 then truncated, so centers within 0.01 tie: 3.004 against 3.0 gives (int)
        // 0.4 = 0.
        return (int) (100.0D * (firstX - secondX));
    }
}
