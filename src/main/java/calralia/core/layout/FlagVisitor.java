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
	 * onStart() sets allMatched to false, so the true set here only lasts until a traversal
	 * starts.
	 */
	FlagVisitor() {
		allMatched = true;
	}
}
