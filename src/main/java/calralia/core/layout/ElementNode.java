package calralia.core.layout;

final class ElementNode extends Node {
    Box box;

    protected ElementNode(ElementGraph graph, Box box) {
        super(graph);

        // A null box leaves the field null.
        if (box != null) {
            this.box = box;
        }
    }
}
