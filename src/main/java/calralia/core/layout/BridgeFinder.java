package calralia.core.layout;

/**
 * Labels each edge with the biconnected component it belongs to and marks
 * the nodes that separate components. The number of components is kept in count.
 */
final class BridgeFinder extends GraphTraversal {
    private int[] lowLink; // lowest reachable dfs number
    private int[] discovery;
    private ObjectStack stack; // visited edges
    private ElementCursor treeEdges;
    private ElementCursor marks;
    private boolean done;
    int count;

    @Override
    public final void traverse(Graph g) {
        lowLink = new int[g.getNodeSize()];
        discovery = new int[g.getNodeSize()];
        stack = new ObjectStack(g.getEdgeCount());
        super.traverse(g);
    }

    @Override
    protected final void onNodeEntered(DualChainGraph v, int preVisit) {
        int[] discoveryTimes = discovery;
        int index = v.indexedCount();
        lowLink[v.indexedCount()] = preVisit;
        discoveryTimes[index] = preVisit;
    }

    @Override
    protected final void onEdge(Edge e, DualChainGraph next, boolean treeEdge) {
        stack.push(e);
        // A back edge lowers the current node's low value to the discovery time of the node it
        // reaches.
        if (treeEdge == false) {
            DualChainGraph other = e.getOpposite(next);
            lowLink[other.indexedCount()] = Math.min(lowLink[other.indexedCount()],
                    discovery[next.indexedCount()]);
        }
    }

    @Override
    protected final void onStart() {
        done = false;
    }

    @Override
    protected final void onTreeEdgeDone(Edge e, DualChainGraph nextNode) {
        DualChainGraph tmp = e.getOpposite(nextNode);
        // Nothing below nextNode reaches above tmp, so the stacked edges down to e form one
        // component.
        if (lowLink[nextNode.indexedCount()] >=
                discovery[tmp.indexedCount()]) {

            while (stack.peek() != e) {
                treeEdges.setInt(stack.pop(), count);
            }
            treeEdges.setInt(stack.pop(), count);
            ++count;

            // The first component closed with an empty stack belongs to a tree root and does not
            // mark it. Any later one marks that root, and parents that are not roots are always
            // marked.
            if (stack.isEmpty() && done == false) {
                done = true;
            } else {
                marks.setBoolean(tmp, true);
            }
        }
        // The low value is propagated after labelling, so tmp's value includes its child's.
        lowLink[tmp.indexedCount()] = Math.min(lowLink[tmp.indexedCount()],
                lowLink[nextNode.indexedCount()]);
    }

    /**
     * @param labels a edge map
     * @param marks  a node map
     */
    BridgeFinder(ElementCursor labels, ElementCursor marks) {
        super();
        this.marks = marks;
        this.treeEdges = labels;
        done = false;
    }
}
