/*
 * Finds the tree root as the first node, in nodeCursor order, with no right ends, and measures the
 * tree's depth from it.
 */
package calralia.core.layout;

final class TreeRootFinder {
    private DualChainGraph root;
    private ShapeModel graph;

    public final DualChainGraph getRoot() {
        // A null root left by the constructor's search triggers another search here; getDepth does
        // not retry.
        if (root == null) {
            findRoot();
        }
        return root;
    }

    public final int getDepth() {
        // Depth counts nodes on the longest root-to-leaf path: a lone root gives 1, no root gives
        // -1.
        return root == null ? -1 : depthOf(root);
    }

    public TreeRootFinder(ShapeModel graph) {
        this.graph = graph;
        findRoot();
    }

    private int depthOf(DualChainGraph node) {
        int maxChildDepth = 0;
        ElementCursor children = node.iterateLeftEnds();

        while (children.hasNext()) {
            DualChainGraph child = children.currentNode();
            maxChildDepth = Math.max(maxChildDepth, depthOf(child));
            children.next();
        }

        return maxChildDepth + 1;
    }

    private void findRoot() {
        ElementCursor cursor = graph.nodeCursor();

        while (cursor.hasNext()) {
            if (cursor.currentNode().countRight() == 0) {
                root = cursor.currentNode();
                break;
            }

            cursor.next();
        }

    }
}
