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
    protected final void onTreeEdgeDone(Edge edge, DualChainGraph nuN) {
        DualChainGraph n = edge.getOpposite(nuN);
        PathInfo np = infos[n.indexedCount()];
        PathInfo nnp = infos[nuN.indexedCount()];
        // The child's lengths are final here. A new best pushes the old best into second place, so
        // the two branches use different edges. For example, branches of 1 and then 3 give first 3
        // and second 1.
        if (nnp.firstLength + 1 > np.firstLength) {
            np.secondLength = np.firstLength;
            np.secondEdge = np.firstEdge;
            np.firstLength = nnp.firstLength + 1;
            np.firstEdge = edge;
        } else if (nnp.firstLength + 1 > np.secondLength) {
            np.secondLength = nnp.firstLength + 1;
            np.secondEdge = edge;
        }
    }
}
