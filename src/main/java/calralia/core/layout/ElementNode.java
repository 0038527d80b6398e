/*
 * A node that holds the Box carrying its geometry; a null box leaves the field null.
 */
package calralia.core.layout;

final class ElementNode extends DualChainGraph {
    Box box;

    protected ElementNode(ElementGraph graph, Box box) {
        super(graph);

        if (box != null) {
            this.box = box;
        }
    }
}
