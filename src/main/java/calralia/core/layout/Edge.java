package calralia.core.layout;

/**
 *
 * An Edge represents an edge in a Graph.
 *
 * @see Graph
 *
 */
public class Edge extends ListEntry {

	Edge[] chainNext;

	Edge[] chainPrevious;

	DualChainGraph source;

	DualChainGraph target;

	int index;

	Graph owner;

	/**
	 * Construction registers the edge with g at once: it is appended to the edge list and linked
	 * into both end nodes.
	 */
	protected Edge(Graph graph, DualChainGraph source, DualChainGraph target) {
		graph.initEdge(this, source, null, target, null, 0, 0);
	}

	/**
	 *
	 * @return Get the owner graph.
	 */
	public final Graph getOwner() {
		return owner;
	}

	/**
	 *
	 * @return Get edge's index in a graph.
	 */
	public final int getIndex() {
		// Indices are renumbered lazily. After any add or remove sets edgesChanged, the first call
		// numbers all edges 0..n-1 in list order. Needs a non-null owner.
		if (owner.edgesChanged) {
			int i = 0;
			ElementCursor edges = owner.edgeList.newCursor();
			for (; edges.hasNext(); edges.next()) {
				edges.currentEdge().index = i++;
			}
			owner.edgesChanged = false;
		}
		return index;
	}

	/**
	 * @return Get the source node.
	 */
	public final DualChainGraph getSource() {
		return source;
	}

	/**
	 * @return Get tht target node.
	 */
	public final DualChainGraph getTarget() {
		return target;
	}

	/**
	 * Get the node on the other side of this edge.
	 * @param node
	 * @return
	 */
	public final DualChainGraph getOpposite(DualChainGraph node) {
		// If node is neither end, the source is returned; for a self-loop the target (node itself)
		// is returned.
		if (source != node) {
			return source;
		}
		return target;
	}

	protected void clearLinks() {
		// Slot 0 belongs to the source node's chain and slot 1 to the target node's chain.
		for (int i = 0; i <= 1; i++) {
			chainNext[i] = null;
			chainPrevious[i] = null;
		}
	}

	/**
	 *
	 * @return the next edge in the source node's chain
	 */
	public final Edge nextInSourceChain() {
		return chainNext[0];
	}

	/**
	 *
	 * @return the next edge in the target node's chain
	 */
	public final Edge nextInTargetChain() {
		return chainNext[1];
	}

	/**
	 * Check if the source node is equal to the specified node.
	 * @param node
	 * @return
	 */
	final boolean isSourceEnd(DualChainGraph node) {
		if (source == node) {
			return true;
		}
		return false;
	}

}
