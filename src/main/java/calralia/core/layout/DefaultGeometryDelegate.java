/*
 * Runs the wrapped layout, then shifts every node by one common offset taken from the model's
 * bounds once that layout has finished.
 */
package calralia.core.layout;

import calralia.Rect;

/**
 * The outermost stage of a layout: it hands the model on to its target, then moves the finished
 * layout so that its bounds start at the origin.
 */
public final class DefaultGeometryDelegate extends GeometryDelegate {

    @Override
    public final void runLayout(final ShapeModel shapeModel) {
        runTarget(shapeModel);
        final Rect bounds = shapeModel.getBounds();
        for (ElementCursor nodes = shapeModel.nodeCursor(); nodes.hasNext(); nodes.next()) {
            final DualChainGraph node = nodes.currentNode();
            // e.g. bounds starting at (-20, 5) move a node at (0, 0) to (20, -5).
            shapeModel.setLocation(node, shapeModel.getX(node) - bounds.x, shapeModel.getY(node) - bounds.y);
        }
    }
}
