package calralia.core.layout;

final class FlagVisitor extends GraphTraversal {

	boolean singleTree;

	/**
	 * An edge reported with flag false clears singleTree; nothing here sets it back to true.
	 */
	@Override
	protected final void onEdge(Edge edge, DualChainGraph node, boolean flag) {
		if (!flag) {
			singleTree = false;
		}
	}

	@Override
	protected final void onStart() {
		singleTree = false;
	}

	/**
	 * onStart() fires only before a second tree, so singleTree stays true just when the graph is
	 * one tree.
	 */
	FlagVisitor() {
		singleTree = true;
	}
}
