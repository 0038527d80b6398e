/*
 * Places a tree radially, with the root at the origin and each subtree fanned around its parent.
 * renderModel fills one NodeInfo per node, then arrange works bottom-up: a leaf gets a square
 * boundary, and an inner node measures the angles its children's hulls subtend, pushes them
 * outward until they fit its arc, reorders them, rotates their hulls into its own frame and hulls
 * the result. placeChildren then works top-down, turning each stored offset by the direction away
 * from the node's parent and setting absolute centers. Left ends are a node's children and the
 * right end its parent.
 */
package calralia.core.layout;

import java.util.Arrays;
import java.util.Comparator;

public class RadialLayout extends AbstractRenderer {
    private NodeInfo[] infos;
    private ShapeModel graph;
    /**
     * Angles are in degrees: arcAngle bounds a non-root node's fan, fullAngle the root's;
     * spacingFactor 0.5 makes each widening pass in resolveOverlap multiply child radii by 1.5.
     */
    private double arcAngle = 340;
    private double fullAngle = 360;
    private double baseRadius = 40;

    private double spacingFactor = 0.5;

    public final int getFullAngle() {
        return (int) fullAngle;
    }

    public final int getArcAngle() {
        return (int) arcAngle;
    }

    public final double getSpacingFactor() {
        return spacingFactor;
    }

    @Override
    public final void renderModel(ShapeModel model) {
        if (!GraphTraversal.isTree(model)) {
            throw new IllegalArgumentException();
        }

        this.graph = model;
        DualChainGraph root = GraphTraversal.findEndpoint(this.graph);

        // These edges get their ends swapped back at the end, first first, until removeFirstEdge has
        // taken every one off the set, once every center has been set.
        NodeSet anchorEdges = GraphTraversal.collectFrom(model, root);

        Traverser.applyDefaultStyles(model);

        // Slots are indexed by getIndex(), so every node's index must be below getNodeSize().
        infos = new NodeInfo[model.getNodeSize()];
        ElementCursor cursor = model.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph node;
            if ((node = cursor.currentNode()) != root) {
                // A child starts baseRadius beyond its parent's bounding radius, e.g. a 20 by 10
                // parent gives 40 + 14.1 = 54.1.
                setInfo(node, new NodeInfo(baseRadius + radiusOf(node.iterateRightEnds().currentNode())));
            } else {
                setInfo(node, new NodeInfo(baseRadius));
            }

            cursor.next();
        }

        // arrange must finish first: it leaves in each NodeInfo the child's center offset from its
        // parent, which placeChildren rotates and adds.
        arrange(root);
        model.setCenter(root, 0.0D, 0.0D);
        placeChildren(root);
        while (!anchorEdges.isEmpty()) {
            ShapeModel.swapEnds(anchorEdges.removeFirstEdge());
        }

    }

    protected final NodeInfo infoOf(DualChainGraph node) {
        return infos[node.getIndex()];
    }

    /**
     * Called per inner node once its children's boundaries are final; each pass multiplies every
     * child's radius by 1 + spacingFactor and re-measures, e.g. a 400 degree total against a 340
     * degree arc forces at least one pass.
     */
    protected void resolveOverlap(DualChainGraph center) {
        double arcAngle = arcFor(center);

        double angle;
        // grow the children's radii until their angular extents fit into the arc
        while (!((angle = measureChildAngles(center)) <= arcAngle)) {
            ElementCursor children = center.iterateLeftEnds();
            while (children.hasNext()) {
                NodeInfo childInfo = infoOf(children.currentNode());
                childInfo.radius = (childInfo.radius * (1 + spacingFactor));
                children.next();
            }
        }

        // Leftover arc is split over both sides of every child: arc 340, measured 300 and 3
        // children add 40 / 6, about 6.67 degrees, to each side.
        double spread = (arcAngle - angle) / (2 * center.countLeft());
        ElementCursor children = center.iterateLeftEnds();
        while (children.hasNext()) {
            NodeInfo info = infoOf(children.currentNode());
            info.leftAngle += spread;
            info.rightAngle += spread;
            children.next();
        }

        Edge[] edges = new Edge[center.countLeft()];
        int count = 0;
        ElementCursor edgeCursor = center.iterateLeft();
        while (edgeCursor.hasNext()) {
            edges[count] = edgeCursor.currentEdge();
            edgeCursor.next();
            count++;
        }

        Arrays.sort(edges, new ExtentComparator());

        for (int i = 0; i < edges.length; i++) {
            graph.unlinkEdge(edges[i]);
        }

        // re-add the edges alternating from both ends of the sorted order
        for (int i = 0; i < edges.length; i += 2) {
            graph.addEdge(edges[i]);
        }

        // Starts at the highest odd index: for five sorted edges e0..e4 the full re-add order is
        // e0, e2, e4, e3, e1, and for four it is e0, e2, e3, e1.
        int index;
        if ((index = edges.length - 1) % 2 == 0) {
            index--;
        }

        while (index > 0) {
            graph.addEdge(edges[index]);
            index -= 2;
        }

    }

    /**
     * The root, having no right end, gets fullAngle; a node with exactly two children is capped at
     * 180 degrees, others get arcAngle.
     */
    protected double arcFor(DualChainGraph parent) {
        if (parent.countRight() == 0) {
            return fullAngle;
        } else {
            return parent.countLeft() == 2 ? Math.min(180.0D, arcAngle) : arcAngle;
        }
    }

    /**
     * Returns the summed angular extent, in degrees, of the children as seen from node, storing
     * each child's leftAngle and rightAngle. In a child's boundary coordinates the parent sits at
     * (-radius, offsetY), matching the translation arrange applies before rotating.
     */
    protected final double measureChildAngles(DualChainGraph node) {
        ElementCursor edges = node.iterateLeft();
        double total = 0.0D;
        while (edges.hasNext()) {
            NodeInfo info;
            double centerX = -(info = infoOf(edges.currentEdge().getTarget())).radius;
            double centerY = info.offsetY;
            LinkedObjectList contour = info.boundary;
            // Starting slope 1 above edgeSlope 0 makes the loop body run at least once, seeding
            // prev with the first hull point.
            double slope = 1.0D;
            ChainNode hullNode;
            Point2D curr = (Point2D) (hullNode = contour.firstNode()).getValue();
            Point2D prev;

            // walk the hull backwards while the tangent from the center still turns
            for (double edgeSlope = 0.0D; slope > edgeSlope;
                 edgeSlope = ((curr = (Point2D) (hullNode = contour.previousNode(hullNode)).getValue()).getY() - prev.getY())
                         / (curr.getX() - prev.getX()),
                         slope = (prev.getY() - centerY) / (prev.getX() - centerX)) {
                prev = curr;
            }

            info.leftAngle = -Math.toDegrees(Math.atan(slope));
            double rightEdgeSlope = 0.0D;
            double rightSlope = -1.0D;
            hullNode = contour.firstNode();
            curr = (Point2D) hullNode.getValue();

            // Skips points sharing the first point's x, whose hull edge would be vertical and give
            // an infinite or NaN slope.
            while (((Point2D) hullNode.getSuccessor().getValue()).getX() == curr.getX()) {
                curr = (Point2D) (hullNode = hullNode.getSuccessor()).getValue();
            }

            for (; rightSlope < rightEdgeSlope;
                 rightEdgeSlope = ((curr = (Point2D) (hullNode = contour.nextNode(hullNode)).getValue()).getY() - prev.getY())
                         / (curr.getX() - prev.getX()),
                         rightSlope = (prev.getY() - centerY) / (prev.getX() - centerX)) {
                prev = curr;
            }

            info.rightAngle = Math.toDegrees(Math.atan(rightSlope));
            total += info.leftAngle + info.rightAngle;
            edges.next();
        }

        return total;
    }

    private void setInfo(DualChainGraph node, NodeInfo info) {
        infos[node.getIndex()] = info;
    }

    /**
     * Sets the node's boundary to a hull shifted so its minimum x and y are 0, and offsetX/offsetY
     * to the node's own center inside it; a 20 by 10 leaf gets a square of side 28.2 centered at
     * (14.1, 14.1).
     */
    private void buildBoundary(DualChainGraph parent) {
        if (parent.countLeft() == 0) {
            NodeInfo leafInfo = infoOf(parent);
            double leafRadius = radiusOf(parent);
            LinkedObjectList square = new LinkedObjectList();
            double size = leafRadius * 2.0D;
            square.add(new Point2D(0.0D, 0.0D));
            square.add(new Point2D(0.0D, size));
            square.add(new Point2D(size, size));
            square.add(new Point2D(size, 0.0D));
            leafInfo.boundary = square;
            leafInfo.offsetX = size / 2.0D;
            leafInfo.offsetY = size / 2.0D;
        } else {
            NodeInfo parentInfo = infoOf(parent);
            double parentRadius = radiusOf(parent);
            LinkedObjectList contour = new LinkedObjectList();
            // Square of the parent's own radius around its center at the origin; arrange has
            // already moved the children's boundaries into this frame.
            contour.add(new Point2D(-parentRadius, -parentRadius));
            contour.add(new Point2D(-parentRadius, parentRadius));
            contour.add(new Point2D(parentRadius, -parentRadius));
            contour.add(new Point2D(parentRadius, parentRadius));
            ElementCursor children = parent.iterateLeftEnds();
            while (children.hasNext()) {
                NodeInfo childInfo = infoOf(children.currentNode());
                contour.appendAll(childInfo.boundary);
                children.next();
            }

            LinkedObjectList boundary = GeometryUtil.convexHull(contour);
            double minX = Double.MAX_VALUE;
            double minY = minX;
            double maxX = -Double.MAX_VALUE;
            double maxY = maxX;
            ElementCursor points = boundary.cursor();
            Point2D point;
            while (points.hasNext()) {

                if ((point = (Point2D) points.current()).getX() < minX) {
                    minX = point.getX();
                }

                if (point.getX() > maxX) {
                    maxX = point.getX();
                }

                if (point.getY() < minY) {
                    minY = point.getY();
                }

                if (point.getY() > maxY) {
                    maxY = point.getY();
                }

                points.next();
            }

            LinkedObjectList shifted = new LinkedObjectList();
            points = boundary.cursor();
            while (points.hasNext()) {
                Point2D hullPoint;
                hullPoint = (Point2D) points.current();
                point = new Point2D(hullPoint.getX() - minX, hullPoint.getY() - minY);
                shifted.add(point);
                points.next();
            }

            parentInfo.boundary = shifted;
            // The center was at the origin before the shift, so it ends at (-minX, -minY).
            parentInfo.offsetX = -minX;
            parentInfo.offsetY = -minY;
        }

    }

    /**
     * Post-order: every child's boundary must be built before resolveOverlap and the rotation
     * below use it.
     */
    private void arrange(DualChainGraph node) {
        if (node.countLeft() == 0) {
            buildBoundary(node);
        } else {
            ElementCursor children = node.iterateLeftEnds();

            while (children.hasNext()) {
                arrange(children.currentNode());
                children.next();
            }

            resolveOverlap(node);
            double angle = 0.0D;
            children = node.iterateLeftEnds();

            double rotation;
            while (children.hasNext()) {
                NodeInfo childInfo = infoOf(children.currentNode());
                // Children are laid from 180 minus half the unused arc downward, each at the
                // running angle minus its right extent; arc 340 and a first child with rightAngle
                // 20 and margin 0 give 180 - 10 - 0 - 20 = 150. For a non-root node, 180 here ends
                // up pointing back at its parent once placeChildren rotates it.
                rotation = 180.0D - (360.0D - arcFor(node)) / 2.0D - angle - (childInfo.rightAngle + childInfo.margin);
                angle += childInfo.totalAngle();
                double radians = Math.toRadians(rotation);
                double sinf = Math.sin(radians);
                double cosf = Math.cos(radians);
                ChainNode currNode = childInfo.boundary.firstNode();

                while (currNode != null) {
                    Point2D curr = (Point2D) currNode.getValue();
                    // Puts the boundary's left side radius out along x with the child's center on
                    // the x axis, then rotates it in place into the parent's frame.
                    double x = curr.getX() + childInfo.radius;
                    double y = curr.getY() - childInfo.offsetY;
                    currNode.setValue(new Point2D(x * cosf - sinf * y, x * sinf + cosf * y));
                    currNode = currNode.getSuccessor();
                }

                // The child's center lies offsetX + radius out along the rotation, so the offset
                // becomes its position relative to the parent.
                double r = childInfo.offsetX + childInfo.radius;
                childInfo.offsetX = r * cosf;
                childInfo.offsetY = r * sinf;
                children.next();
            }

            buildBoundary(node);
        }
    }

    private void placeChildren(DualChainGraph node) {
        Point2D center = graph.getCenter(node);
        double outwardAngle = 0.0D;
        if (node.countRight() > 0) {
            DualChainGraph parent = node.iterateRightEnds().currentNode();
            Point2D parentCenter = graph.getCenter(parent);
            // Angle of the line from the parent through this node, pointing away from the parent.
            outwardAngle = Math.PI + Math.atan2(parentCenter.getY() - center.getY(), parentCenter.getX() - center.getX());
        }

        ElementCursor children = node.iterateLeftEnds();
        while (children.hasNext()) {
            DualChainGraph child = children.currentNode();
            NodeInfo childInfo = infoOf(child);
            // Skipping a zero angle equals rotating by zero; the root keeps 0.
            if (outwardAngle != 0.0D) {
                double cosf = Math.cos(outwardAngle);
                double sinf = Math.sin(outwardAngle);
                double x = childInfo.offsetX * cosf - sinf * childInfo.offsetY;
                double y = childInfo.offsetX * sinf + cosf * childInfo.offsetY;
                childInfo.offsetX = x;
                childInfo.offsetY = y;
            }

            graph.setCenter(child, center.getX() + childInfo.offsetX, center.getY() + childInfo.offsetY);
            placeChildren(child);
            children.next();
        }

    }

    private double radiusOf(DualChainGraph node) {
        // 1.41, about the square root of 2, times half the larger side: the radius of a circle
        // around a square of that side, so a 20 by 10 node gives 14.1.
        return 1.41D * (Math.max(graph.getWidth(node), graph.getHeight(node)) / 2.0D);
    }

    /**
     * boundary is the subtree's shifted hull; offsetX/offsetY are the node's center within it
     * until arrange turns them into the offset from the parent; radius is the distance from the
     * parent to the boundary's near side.
     */
    public static final class NodeInfo {
        LinkedObjectList boundary;
        public double leftAngle;
        public double rightAngle;
        public double margin;
        public double radius;
        double offsetX;
        double offsetY;

        public final double totalAngle() {
            return leftAngle + rightAngle + margin;
        }

        NodeInfo(double radius) {
            this.radius = radius;
            boundary = new LinkedObjectList();
        }
    }

    final class ExtentComparator implements Comparator {
        private RadialLayout owner;

        @Override
        public final int compare(Object one, Object other) {
            DualChainGraph endpoint1 = ((Edge) one).getTarget();
            DualChainGraph endpoint2 = ((Edge) other).getTarget();
            double extentDiff;
            // Unlike PrimaryComparator, a NaN difference here fails both tests and yields -1.
            if ((extentDiff = owner.infoOf(endpoint1).totalAngle() - owner.infoOf(endpoint2).totalAngle()) > 0.0D) {
                return 1;
            } else {
                return extentDiff >= 0.0D ? 0 : -1;
            }
        }

        ExtentComparator() {
            owner = RadialLayout.this;
        }
    }
}
