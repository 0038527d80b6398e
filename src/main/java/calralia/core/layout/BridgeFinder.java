package calralia.core.layout;

/**
 * Labels each edge with the biconnected component it belongs to and marks
 * the nodes that separate components. The number of components is kept in count.
 */
final class BridgeFinder extends GraphTraversal {
    private int[] lowLink; // lowest reachable dfs number
    private int[] discovery;
    private ObjectStack stack; // visited edges
    private ElementCursor labels;
    private ElementCursor marks;
    private boolean done;
    int count;

    @Override
    public final void traverse(Graph graph) {
        lowLink = new int[graph.getNodeSize()];
        discovery = new int[graph.getNodeSize()];
        stack = new ObjectStack(graph.getEdgeCount());
        super.traverse(graph);
    }

    @Override
    protected final void onNodeEntered(DualChainGraph node, int preVisit) {
        int index = node.getIndex();
        lowLink[node.getIndex()] = preVisit;
        discovery[index] = preVisit;
    }

    @Override
    protected final void onEdge(Edge e, DualChainGraph reached, boolean treeEdge) {
        stack.push(e);
        // A back edge lowers the current node's low value to the discovery time of the node it
        // reaches.
        if (treeEdge == false) {
            DualChainGraph other = e.getOpposite(reached);
            lowLink[other.getIndex()] = Math.min(lowLink[other.getIndex()],
                    discovery[reached.getIndex()]);
        }
    }

    @Override
    protected final void onStart() {
        done = false;
    }

    @Override
    protected final void onTreeEdgeDone(Edge e, DualChainGraph child) {
        DualChainGraph parent = e.getOpposite(child);
        // Nothing below child reaches above parent, so the stacked edges down to e form one
        // component.
        if (lowLink[child.getIndex()] >=
                discovery[parent.getIndex()]) {

            while (stack.peek() != e) {
                labels.setInt(stack.pop(), count);
            }
            labels.setInt(stack.pop(), count);
            ++count;

            // The first component closed with an empty stack belongs to a tree root and does not
            // mark it. Any later one marks that root, and parents that are not roots are always
            // marked.
            if (stack.isEmpty() && done == false) {
                done = true;
            } else {
                marks.setBoolean(parent, true);
            }
        }
        // The low value is propagated after labelling, so parent's value includes its child's.
        lowLink[parent.getIndex()] = Math.min(lowLink[parent.getIndex()],
                lowLink[child.getIndex()]);
    }

    /**
     * @param labels a edge map
     * @param marks  a node map
     */
    BridgeFinder(ElementCursor labels, ElementCursor marks) {
        super();
        this.marks = marks;
        this.labels = labels;
        done = false;
    }
}
