package calralia.core.layout;

final class FlagVisitor extends GraphTraversal {

	boolean allMatched;

	/**
	 * An edge reported with flag false clears allMatched; nothing here sets it back to true.
	 */
	@Override
	protected final void onEdge(Edge edge, DualChainGraph node, boolean flag) {
		if (!flag) {
			allMatched = false;
		}
	}

	@Override
	protected final void onStart() {
		allMatched = false;
	}

	/**
	 * onStart() fires only before a second tree, so allMatched stays true just when the graph is
	 * one tree.
	 */
	FlagVisitor() {
		allMatched = true;
	}
}
