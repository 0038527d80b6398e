/*
 * A graph in which each node holds a Box and each edge holds a Path2, each copied from a prototype
 * set in the constructor. The prototypes are a RectBox and a PolylinePath. Node position and size
 * getters and setters forward to the node's box, and the geometry cursors hand out the box or path
 * itself, so writes through them change the stored geometry. getBounds folds every node's box into
 * a single rectangle.
 */
package calralia.core.layout;

import calralia.Rect;

public class ElementGraph extends ShapeModel {
    private Box boxPrototype;
    private Path2 pathPrototype;

    @Override
    public final Edge connect(DualChainGraph source, DualChainGraph target) {
        // connect and createEdge build edges the same way, each with its own copy of the prototype
        // path, so no two edges share offsets or a point list.
        return newEdge(source, target, pathPrototype.copy(pathPrototype));
    }

    @Override
    public final Edge createEdge(DualChainGraph source, DualChainGraph target) {
        return newEdge(source, target, pathPrototype.copy(pathPrototype));
    }

    private Edge newEdge(DualChainGraph source, DualChainGraph target, Path2 path) {
        return new ElementLink(this, source, target, path);
    }

    @Override
    public final DualChainGraph createNode() {
        // Each node starts with its own copy of the prototype RectBox, which is 30 by 30 and
        // centred on the origin.
        return new ElementNode(this, boxPrototype.copy(boxPrototype));
    }

    @Override
    public final Rect getBounds() {
        // Width -1 marks the rectangle as empty, so the first box replaces it instead of being
        // merged with the point (0,0); with no nodes, the bounds come back with width and height
        // -1.
        Rect bounds = new Rect(0.0D, 0.0D, -1.0D, -1.0D);

        ElementCursor nodeCursor = nodeCursor();

        while (nodeCursor.hasNext()) {
            DualChainGraph node = nodeCursor.currentNode();
            ((ElementNode) node).box.unionWith(bounds);
            nodeCursor.next();
        }
        return bounds;
    }

    @Override
    public final ElementCursor getNodeGeometry(DualChainGraph node) {
        // The box itself is returned rather than a copy, so changes made through the cursor move
        // or resize the node.
        return ((ElementNode) node).box;
    }

    @Override
    public final ElementCursor getEdgeGeometry(Edge edge) {
        return ((ElementLink) edge).path;
    }

    @Override
    public final double getCenterX(DualChainGraph node) {
        return ((ElementNode) node).box.getCenterX();
    }

    @Override
    public final double getCenterY(DualChainGraph node) {
        return ((ElementNode) node).box.getCenterY();
    }

    @Override
    public final double getX(DualChainGraph node) {
        return ((ElementNode) node).box.getLeft();
    }

    @Override
    public final double getY(DualChainGraph node) {
        return ((ElementNode) node).box.getTop();
    }

    @Override
    public final double getWidth(DualChainGraph node) {
        return ((ElementNode) node).box.getWidth();
    }

    @Override
    public final double getHeight(DualChainGraph node) {
        return ((ElementNode) node).box.getHeight();
    }

    @Override
    public final void setCenter(DualChainGraph node, double x, double y) {
        ((ElementNode) node).box.setCenter(x, y);
    }

    @Override
    public final void setSize(DualChainGraph node, double width, double height) {
        ((ElementNode) node).box.setSize(width, height);
    }

    @Override
    public final void setLocation(DualChainGraph node, double x, double y) {
        ((ElementNode) node).box.setOrigin(x, y);
    }

    public ElementGraph() {
        boxPrototype = new RectBox();
        pathPrototype = new PolylinePath();
    }
}
