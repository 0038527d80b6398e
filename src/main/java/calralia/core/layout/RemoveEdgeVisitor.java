package calralia.core.layout;

final class RemoveEdgeVisitor extends GraphTraversal {

	private final NodeSet graph;

	RemoveEdgeVisitor(NodeSet nodeset) {
		graph = nodeset;
	}

	/**
	 * Only flagged edges, seen from their source end, are pushed onto the front of the set.
	 */
	@Override
	protected final void onEdge(Edge edge, DualChainGraph node, boolean flag) {
		if (flag && edge.getSource() == node) {
			graph.pushFirst(edge);
		}
	}

}
