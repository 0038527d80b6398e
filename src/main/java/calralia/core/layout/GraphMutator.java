/*
 * Takes nodes out of a graph while remembering them so they can be put back later. removeNode
 * queues a node together with its edges, and processPending re-adds the queued nodes before the
 * queued edges, so an edge comes back only after its removed ends have. The two static helpers do
 * the same work per edge over a cursor of edges: one restores edges with their end nodes, the
 * other removes edges and any end nodes left bare.
 */
package calralia.core.layout;

public final class GraphMutator {
    private Graph graph;

    private NodeSet pendingEdges;
    private NodeList pendingNodes;

    /**
     * Each node goes through removeNode, so its edges and the node itself land in the queues for
     * processPending.
     */
    public final void clearNodes() {
        ElementCursor cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            removeNode(cursor.currentNode());
            cursor.next();
        }
    }

    public final void processPending() {
        while (!pendingNodes.isEmpty()) { // de-queue
            DualChainGraph node = pendingNodes.removeFirstNode();

            if (!graph.containsNode(node)) {
                graph.addNode(node);
            }
        }

        // Edges are re-added only after the node loop has finished, so the removed end nodes are
        // already back in the graph.
        while (!pendingEdges.isEmpty()) { // de-queue
            Edge edge = pendingEdges.removeFirstEdge();
            // An edge that is already present is skipped rather than added twice.
            if (!graph.containsEdge(edge)) {
                graph.addEdge(edge);
            }
        }
    }

    public final void removeNode(DualChainGraph node) {
        ElementCursor edgeCursor = node.iterateAll();
        while (edgeCursor.hasNext()) {
            // The edge is queued before it is unlinked, and the node is deleted only after all its
            // edges have been handled.
            pendingEdges.pushFirst(edgeCursor.currentEdge());
            graph.unlinkEdge(edgeCursor.currentEdge());
            edgeCursor.next();
        }
        // Pushing to the front while processPending takes from the front brings nodes back in
        // reverse order of removal.
        pendingNodes.pushFirst(node);
        graph.deleteNode(node);
    }

    // Puts the cursor's edges back into the graph, adding missing end nodes first.
    public static void restoreEdges(Graph graph, ElementCursor cursor) {
        // The cursor is rewound first, so every edge is handled no matter where the cursor was
        // left.
        cursor.toFirst();
        while (cursor.hasNext()) {
            Edge edge = cursor.currentEdge();
            // Missing end nodes are added before the edge, so addEdge always finds both ends in
            // the graph.
            if (!graph.containsNode(edge.getSource())) {
                graph.addNode(edge.getSource());
            }

            if (!graph.containsNode(edge.getTarget())) {
                graph.addNode(edge.getTarget());
            }

            if (!graph.containsEdge(edge)) {
                graph.addEdge(edge);
            }
            cursor.next();
        }
    }

    // Unlinks the cursor's edges and deletes end nodes left without any edge.
    public static void removeDanglingNodes(Graph graph, ElementCursor cursor) {
        cursor.toFirst();
        while (cursor.hasNext()) {
            Edge edge = cursor.currentEdge();
            if (graph.containsEdge(edge)) {
                graph.unlinkEdge(edge);
            }

            // The check runs after each unlink, so a node shared by several of the cursor's edges
            // is deleted once its last edge is gone, and a node that still has other edges stays.
            if (edge.getSource().totalCount() == 0) {
                graph.deleteNode(edge.getSource());
            }

            if (edge.getTarget().totalCount() == 0) {
                graph.deleteNode(edge.getTarget());
            }

            cursor.next();
        }
    }

    public GraphMutator(Graph graph) {
        this.graph = graph;
        pendingEdges = new NodeSet();
        pendingNodes = new NodeList();
    }
}
