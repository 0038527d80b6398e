/*
 * Fills each node's PathInfo during a depth first traversal: when a tree edge finishes, the
 * child's longest downward length plus one is offered to the parent, which keeps its two best
 * lengths and their edges.
 */
package calralia.core.layout;

/**
 * Records for each node the two longest paths leading away from it over tree edges.
 */
final class PathLengthSearch extends GraphTraversal {
    private final PathInfo[] infos;

    PathLengthSearch(PathInfo[] infos) {
        super();
        this.infos = infos;
    }

    @Override
    protected final void onTreeEdgeDone(Edge edge, DualChainGraph child) {
        DualChainGraph parent = edge.getOpposite(child);
        PathInfo parentInfo = infos[parent.getIndex()];
        PathInfo childInfo = infos[child.getIndex()];
        // A new best demotes the old best to second; for example, first 3 and a child with first 3
        // give first 4, second 3.
        if (childInfo.firstLength + 1 > parentInfo.firstLength) {
            parentInfo.secondLength = parentInfo.firstLength;
            parentInfo.secondEdge = parentInfo.firstEdge;
            parentInfo.firstLength = childInfo.firstLength + 1;
            parentInfo.firstEdge = edge;
        } else if (childInfo.firstLength + 1 > parentInfo.secondLength) {
            parentInfo.secondLength = childInfo.firstLength + 1;
            parentInfo.secondEdge = edge;
        }
    }
}
