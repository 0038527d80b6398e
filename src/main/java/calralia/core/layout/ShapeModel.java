/*
 * Adds layout geometry on top of a Graph. Subclasses supply a box geometry for each node and a
 * path geometry for each edge, and every getter and setter here reads or writes through those.
 * Edge end points are not stored directly but as offsets from the centre of the source or target
 * node, so moving a node moves the ends attached to it. Full paths join the start point, the
 * stored bends and the end point, and getBounds spans all node boxes and all bends.
 */
package calralia.core.layout;

import java.util.Vector;

import calralia.Rect;

public abstract class ShapeModel extends Graph
{
    public abstract ElementCursor getNodeGeometry(final DualChainGraph node);

    public abstract ElementCursor getEdgeGeometry(final Edge edge);

    /**
     * Any element that is not an Edge is cast to DualChainGraph, so an element of any other type
     * fails with ClassCastException.
     */
    public final ElementCursor getGeometry(final Object element) {
        // An Edge gives its path geometry and a node its box geometry.
        return element instanceof Edge ? this.getEdgeGeometry((Edge)element) : this.getNodeGeometry((DualChainGraph)element);
    }

    public double getCenterX(final DualChainGraph node) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(node);
        // Left 10, width 40 gives centre 30.
        return nodeGeometry.getLeft() + nodeGeometry.getWidth() / 2.0;
    }

    public double getCenterY(final DualChainGraph node) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(node);
        return nodeGeometry.getTop() + nodeGeometry.getHeight() / 2.0;
    }

    public final Point2D getCenter(final DualChainGraph node) {
        return new Point2D(this.getCenterX(node), this.getCenterY(node));
    }

    public double getX(final DualChainGraph node) {
        return this.getNodeGeometry(node).getLeft();
    }

    public double getY(final DualChainGraph node) {
        return this.getNodeGeometry(node).getTop();
    }

    public final Point2D getLocation(final DualChainGraph node) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(node);
        return new Point2D(nodeGeometry.getLeft(), nodeGeometry.getTop());
    }

    public double getWidth(final DualChainGraph node) {
        return this.getNodeGeometry(node).getWidth();
    }

    public double getHeight(final DualChainGraph node) {
        return this.getNodeGeometry(node).getHeight();
    }

    public final Coordinate getSize(final DualChainGraph node) {
        return new Coordinate(this.getWidth(node), this.getHeight(node));
    }

    public final void setCenter(final DualChainGraph node, final Point2D center) {
        this.setCenter(node, center.getX(), center.getY());
    }

    /**
     * The size is kept and only the origin moves. Centre (50,50) with size 40x20 puts the origin
     * at (30,40).
     */
    public void setCenter(final DualChainGraph node, final double centerX, final double centerY) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(node);
        nodeGeometry.setOrigin(centerX - nodeGeometry.getWidth() / 2.0, centerY - nodeGeometry.getHeight() / 2.0);
    }

    /**
     * The origin stays fixed while the size changes, so the centre moves. To centre a node at its
     * new size, call setSize before setCenter.
     */
    public void setSize(final DualChainGraph node, final double width, final double height) {
        this.getNodeGeometry(node).setSize(width, height);
    }

    public void setLocation(final DualChainGraph node, final double x, final double y) {
        this.getNodeGeometry(node).setOrigin(x, y);
    }

    public final void setLocation(final DualChainGraph node, final Point2D location) {
        this.setLocation(node, location.getX(), location.getY());
    }

    public final ObjectSequence getPointList(final Edge edge) {
        final ElementCursor path = this.getEdgeGeometry(edge);
        // The result is built on a new Vector, so later adds or clears on the path don't change
        // its length. End points are not included.
        final Vector vector = new Vector(path.size());
        for (int i = 0; i < path.size(); ++i) {
            vector.addElement(path.getPoint(i));
        }
        return new ObjectSequence(vector);
    }

    public final LinkedObjectList getPointArray(final Edge edge) {
        final ElementCursor path = this.getEdgeGeometry(edge);
        final LinkedObjectList list = new LinkedObjectList();
        for (int i = 0; i < path.size(); ++i) {
            list.add(path.getPoint(i));
        }
        return list;
    }

    /**
     * The start and end points are computed from the offsets at call time. An edge with no bends
     * gives exactly two entries.
     */
    public final ObjectSequence getFullPath(final Edge edge) {
        final Vector<Point2D> vector = new Vector<Point2D>();
        vector.addElement(this.getStartPoint(edge));
        for (ElementCursor bends = this.getPointList(edge).pointIterator(); bends.hasNext(); bends.next()) {
            vector.addElement((Point2D)bends.current());
        }
        vector.addElement(this.getEndPoint(edge));
        return new ObjectSequence(vector);
    }

    public final LinkedObjectList getFullPathArray(final Edge edge) {
        final LinkedObjectList list = new LinkedObjectList();
        list.add(this.getStartPoint(edge));
        for (ElementCursor bends = this.getPointList(edge).pointIterator(); bends.hasNext(); bends.next()) {
            list.add(bends.current());
        }
        list.add(this.getEndPoint(edge));
        return list;
    }

    // The first and last entries of the list become the end points, the rest the bend points.
    public final void setPoints(final Edge edge, final LinkedObjectList list) {
        final ElementCursor path = this.getEdgeGeometry(edge);
        path.clearPoint();
        final ElementCursor cursor = list.cursor();
        this.setStartPoint(edge, (Point2D) cursor.current());
        final Point2D last = (Point2D) list.getLast();
        // The loop stops at the entry that is the same object as the last entry, compared by
        // reference rather than by coordinates.
        for (cursor.next(); cursor.current() != last; cursor.next()) {
            final Point2D point = (Point2D) cursor.current();
            path.addPoint(point.getX(), point.getY());
        }
        this.setEndPoint(edge, last);
    }

    /**
     * Only the bends are replaced; both offsets keep their values. Points are copied by their
     * coordinates.
     */
    public final void setPoints(final Edge edge, final ObjectSequence bends) {
        final ElementCursor path = this.getEdgeGeometry(edge);
        path.clearPoint();
        for (ElementCursor cursor = bends.pointIterator(); cursor.hasNext(); cursor.next()) {
            final Point2D point = cursor.currentLocation();
            path.addPoint(point.getX(), point.getY());
        }
    }

    public final void setEndpoints(final Edge edge, final Point2D startPoint, final Point2D endPoint) {
        this.setStartPoint(edge, startPoint);
        this.setEndPoint(edge, endPoint);
    }

    public final Point2D getStartOffset(final Edge edge) {
        return this.getEdgeGeometry(edge).startOffset();
    }

    public final Point2D getEndOffset(final Edge edge) {
        return this.getEdgeGeometry(edge).endOffset();
    }

    public final void setStartOffset(final Edge edge, final Point2D offset) {
        this.getEdgeGeometry(edge).setStartOffset(offset);
    }

    public final void setEndOffset(final Edge edge, final Point2D offset) {
        this.getEdgeGeometry(edge).setEndOffset(offset);
    }

    public final Point2D getStartPoint(final Edge edge) {
        final Point2D offset;
        // A null offset puts the end at the centre of the source node.
        if ((offset = this.getEdgeGeometry(edge).startOffset()) == null) {
            return this.getCenter(edge.getSource());
        }
        // Source centre (30,20) with offset (5,-10) gives the start point (35,10).
        return new Point2D(this.getCenterX(edge.getSource()) + offset.getX(), this.getCenterY(edge.getSource()) + offset.getY());
    }

    public final Point2D getEndPoint(final Edge edge) {
        final Point2D offset;
        if ((offset = this.getEdgeGeometry(edge).endOffset()) == null) {
            return this.getCenter(edge.getTarget());
        }
        return new Point2D(this.getCenterX(edge.getTarget()) + offset.getX(), this.getCenterY(edge.getTarget()) + offset.getY());
    }

    public final void setStartPoint(final Edge edge, final Point2D point) {
        // The point is stored as a difference from the source's current centre: centre (30,20) and
        // point (35,10) give offset (5,-10). Place the node before calling this, or the end will
        // not land where given.
        final Point2D offset = new Point2D(point.getX() - this.getCenterX(edge.getSource()), point.getY() - this.getCenterY(edge.getSource()));
        this.getEdgeGeometry(edge).setStartOffset(offset);
    }

    public final void setEndPoint(final Edge edge, final Point2D point) {
        final Point2D offset = new Point2D(point.getX() - this.getCenterX(edge.getTarget()), point.getY() - this.getCenterY(edge.getTarget()));
        this.getEdgeGeometry(edge).setEndOffset(offset);
    }

    // Bounding box of all nodes and of the bend points of all edges.
    public Rect getBounds() {
        // The extents start inverted so that the first node or bend sets all four sides.
        double left = Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        for (ElementCursor nodes = this.nodeCursor(); nodes.hasNext(); nodes.next()) {
            final Point2D location = this.getLocation(nodes.currentNode());
            final Coordinate size = this.getSize(nodes.currentNode());
            left = Math.min(location.getX(), left);
            top = Math.min(location.getY(), top);
            right = Math.max(location.getX() + size.getX(), right);
            bottom = Math.max(location.getY() + size.getY(), bottom);
        }
        for (ElementCursor edges = this.edgeCursor(); edges.hasNext(); edges.next()) {
            // Only the stored bends of each edge are visited; edge end points are not added to the
            // box.
            for (ElementCursor points = this.getPointList(edges.currentEdge()).iterator(); points.hasNext(); points.next()) {
                final Point2D point = (Point2D) points.current();
                left = Math.min(point.getX(), left);
                top = Math.min(point.getY(), top);
                right = Math.max(point.getX(), right);
                bottom = Math.max(point.getY(), bottom);
            }
        }
        // Each value is truncated toward zero by the int casts, and the width is cast from right
        // minus left. Left 2.7 and right 10.2 give x 2 and width 7.
        return new Rect((int)left, (int)top, (int)(right - left), (int)(bottom - top));
    }
}
