/*
 * Collects each edge reported with flag true at its own source node, pushing it to the front of a
 * NodeSet.
 */
package calralia.core.layout;

final class RemoveEdgeVisitor extends GraphTraversal {

	private final NodeSet collected;

	RemoveEdgeVisitor(NodeSet collected) {
		this.collected = collected;
	}

	@Override
	protected final void onEdge(Edge edge, DualChainGraph node, boolean flag) {
		if (flag && edge.getSource() == node) {
			collected.pushFirst(edge);
		}
	}

}
