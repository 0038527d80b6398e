package calralia.core.layout;

import java.util.Vector;

import calralia.Rect;

/**
 * Node geometry holds left, top, width and height; edge geometry holds bend points plus start and
 * end offsets relative to the node centres.
 */
public abstract class ShapeModel extends Graph
{
    public abstract ElementCursor getNodeGeometry(final DualChainGraph node);

    public abstract ElementCursor detachEdge(final Edge edge);

    public final ElementCursor getGeometry(final Object o) {
        // An Edge gives its path geometry and a node its box geometry.
        return o instanceof Edge ? this.detachEdge((Edge)o) : this.getNodeGeometry((DualChainGraph)o);
    }

    public double getCenterX(final DualChainGraph dualChainGraph) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(dualChainGraph);
        // getRight is read as the width: left 10, width 40 gives centre 30.
        return nodeGeometry.getLeft() + nodeGeometry.getRight() / 2.0;
    }

    public double getCenterY(final DualChainGraph dualChainGraph) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(dualChainGraph);
        return nodeGeometry.getTop() + nodeGeometry.getBottom() / 2.0;
    }

    public final Point2D getCenter(final DualChainGraph dualChainGraph) {
        return new Point2D(this.getCenterX(dualChainGraph), this.getCenterY(dualChainGraph));
    }

    public double getX(final DualChainGraph dualChainGraph) {
        return this.getNodeGeometry(dualChainGraph).getLeft();
    }

    public double getY(final DualChainGraph dualChainGraph) {
        return this.getNodeGeometry(dualChainGraph).getTop();
    }

    public final Point2D getLocation(final DualChainGraph dualChainGraph) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(dualChainGraph);
        return new Point2D(nodeGeometry.getLeft(), nodeGeometry.getTop());
    }

    public double getWidth(final DualChainGraph dualChainGraph) {
        return this.getNodeGeometry(dualChainGraph).getRight();
    }

    public double getHeight(final DualChainGraph dualChainGraph) {
        return this.getNodeGeometry(dualChainGraph).getBottom();
    }

    public final Coordinate getSize(final DualChainGraph dualChainGraph) {
        return new Coordinate(this.getWidth(dualChainGraph), this.getHeight(dualChainGraph));
    }

    public final void setCenter(final DualChainGraph dualChainGraph, final Point2D point2D) {
        this.setCenter(dualChainGraph, point2D.getX(), point2D.getY());
    }

    public void setCenter(final DualChainGraph dualChainGraph, final double centerX, final double centerY) {
        final ElementCursor nodeGeometry = this.getNodeGeometry(dualChainGraph);
        // Origin is centre minus half the size: centre (50,50), size 20x10 gives origin (40,45).
        nodeGeometry.setOrigin(centerX - nodeGeometry.getRight() / 2.0, centerY - nodeGeometry.getBottom() / 2.0);
    }

    public void setSize(final DualChainGraph dualChainGraph, final double width, final double height) {
        // Keeps the origin, so the centre shifts by half the size change.
        this.getNodeGeometry(dualChainGraph).moveBy(width, height);
    }

    public void setLocation(final DualChainGraph dualChainGraph, final double x, final double y) {
        this.getNodeGeometry(dualChainGraph).setOrigin(x, y);
    }

    public final void setLocation(final DualChainGraph dualChainGraph, final Point2D point2D) {
        this.setLocation(dualChainGraph, point2D.getX(), point2D.getY());
    }

    public final ObjectSequence getPointList(final Edge edge) {
        final ElementCursor detachEdge = this.detachEdge(edge);
        // A new list on each call, holding only bend points, not the end points.
        final Vector vector = new Vector(detachEdge.size2());
        for (int i = 0; i < detachEdge.size2(); ++i) {
            vector.addElement(detachEdge.getPoint(i));
        }
        return new ObjectSequence(vector);
    }

    public final LinkedObjectList getPointArray(final Edge edge) {
        final ElementCursor detachEdge = this.detachEdge(edge);
        final LinkedObjectList list = new LinkedObjectList();
        for (int i = 0; i < detachEdge.size2(); ++i) {
            list.add(detachEdge.getPoint(i));
        }
        return list;
    }

    public final ObjectSequence getFullPath(final Edge edge) {
        final Vector<Point2D> vector = new Vector<Point2D>();
        // Start and end are absolute positions built from the current node centres plus offsets.
        vector.addElement(this.getStartPoint(edge));
        for (ElementCursor elementCursor = this.getPointList(edge).reverseIterator(); elementCursor.hasNext(); elementCursor.next()) {
            vector.addElement((Point2D)elementCursor.current());
        }
        vector.addElement(this.getEndPoint(edge));
        return new ObjectSequence(vector);
    }

    public final LinkedObjectList getFullPathArray(final Edge edge) {
        final LinkedObjectList list = new LinkedObjectList();
        list.add(this.getStartPoint(edge));
        for (ElementCursor elementCursor = this.getPointList(edge).reverseIterator(); elementCursor.hasNext(); elementCursor.next()) {
            list.add(elementCursor.current());
        }
        list.add(this.getEndPoint(edge));
        return list;
    }

    // The first and last entries of the list become the end points, the rest the bend points.
    public final void setPoints(final Edge edge, final LinkedObjectList list) {
        final ElementCursor detachEdge = this.detachEdge(edge);
        detachEdge.clearPoint();
        final ElementCursor cursor = list.cursor();
        this.setStartPoint(edge, (Point2D) cursor.current());
        final Point2D last = (Point2D) list.getLast();
        // Stops at the first entry that is the same object (==) as the last one, so an earlier
        // reference to that object ends the bend points early.
        for (cursor.next(); cursor.current() != last; cursor.next()) {
            final Point2D point = (Point2D) cursor.current();
            detachEdge.setPoint(point.getX(), point.getY());
        }
        this.setEndPoint(edge, last);
    }

    public final void setPoints(final Edge edge, final ObjectSequence objectSequence) {
        final ElementCursor detachEdge = this.detachEdge(edge);
        detachEdge.clearPoint();
        // Only bend points are replaced; start and end offsets stay as they were.
        for (ElementCursor elementCursor = objectSequence.reverseIterator(); elementCursor.hasNext(); elementCursor.next()) {
            final Point2D currentLocation = elementCursor.currentLocation();
            detachEdge.setPoint(currentLocation.getX(), currentLocation.getY());
        }
    }

    public final void setEndpoints(final Edge edge, final Point2D startPoint, final Point2D endPoint) {
        this.setStartPoint(edge, startPoint);
        this.setEndPoint(edge, endPoint);
    }

    public final Point2D getStartOffset(final Edge edge) {
        return this.detachEdge(edge).startPoint();
    }

    public final Point2D getEndOffset(final Edge edge) {
        return this.detachEdge(edge).endPoint();
    }

    public final void setStartOffset(final Edge edge, final Point2D startPoint) {
        // Stores the offset as given, without subtracting the node centre.
        this.detachEdge(edge).setStartPoint(startPoint);
    }

    public final void setEndOffset(final Edge edge, final Point2D endPoint) {
        this.detachEdge(edge).setEndPoint(endPoint);
    }

    public final Point2D getStartPoint(final Edge edge) {
        final Point2D startPoint;
        // A null offset means the edge starts at the source centre.
        if ((startPoint = this.detachEdge(edge).startPoint()) == null) {
            return this.getCenter(edge.getSource());
        }
        return new Point2D(this.getCenterX(edge.getSource()) + startPoint.getX(), this.getCenterY(edge.getSource()) + startPoint.getY());
    }

    public final Point2D getEndPoint(final Edge edge) {
        final Point2D endPoint;
        if ((endPoint = this.detachEdge(edge).endPoint()) == null) {
            return this.getCenter(edge.getTarget());
        }
        return new Point2D(this.getCenterX(edge.getTarget()) + endPoint.getX(), this.getCenterY(edge.getTarget()) + endPoint.getY());
    }

    public final void setStartPoint(final Edge edge, final Point2D point2D) {
        // Stored as an offset from the current source centre: centre (30,20) and point (35,26)
        // give (5,6). Moving the node later moves this end point with it.
        final Point2D startPoint = new Point2D(point2D.getX() - this.getCenterX(edge.getSource()), point2D.getY() - this.getCenterY(edge.getSource()));
        this.detachEdge(edge).setStartPoint(startPoint);
    }

    public final void setEndPoint(final Edge edge, final Point2D point2D) {
        final Point2D endPoint = new Point2D(point2D.getX() - this.getCenterX(edge.getTarget()), point2D.getY() - this.getCenterY(edge.getTarget()));
        this.detachEdge(edge).setEndPoint(endPoint);
    }

    // Bounding box of all nodes and of the bend points of all edges.
    public Rect getBounds() {
        // With no nodes and no bend points the extremes stay at ±Double.MAX_VALUE and the int
        // casts saturate: left and top become Integer.MAX_VALUE, width and height
        // Integer.MIN_VALUE.
        double left = Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        for (ElementCursor elementCursor = this.nodeCursor(); elementCursor.hasNext(); elementCursor.next()) {
            final Point2D location = this.getLocation(elementCursor.currentNode());
            final Coordinate size = this.getSize(elementCursor.currentNode());
            left = Math.min(location.getX(), left);
            top = Math.min(location.getY(), top);
            right = Math.max(location.getX() + size.getX(), right);
            bottom = Math.max(location.getY() + size.getY(), bottom);
        }
        // Edges add only their bend points; start and end points are not included.
        for (ElementCursor edges = this.edgeCursor(); edges.hasNext(); edges.next()) {
            for (ElementCursor points = this.getPointList(edges.currentEdge()).iterator(); points.hasNext(); points.next()) {
                final Point2D point2D = (Point2D) points.current();
                left = Math.min(point2D.getX(), left);
                top = Math.min(point2D.getY(), top);
                right = Math.max(point2D.getX(), right);
                bottom = Math.max(point2D.getY(), bottom);
            }
        }
        // Casts truncate toward zero, so -2.5 becomes -2.
        return new Rect((int)left, (int)top, (int)(right - left), (int)(bottom - top));
    }
}
