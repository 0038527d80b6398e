/*
 * An edge that holds a Path2 for its route; a null path leaves the field null, and clearLinks only
 * defers to Edge.
 */
package calralia.core.layout;

final class ElementLink extends Edge {
    Path2 path;

    @Override
    protected final void clearLinks() {
        super.clearLinks();
    }

    protected ElementLink(ElementGraph graph, DualChainGraph source, DualChainGraph target, Path2 path) {
        super(graph, source, target);

        if (path != null) {
            this.path = path;
        }
    }
}
