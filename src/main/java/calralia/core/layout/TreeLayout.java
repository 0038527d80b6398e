/*
 * Lays out a tree in rows: children are first ordered by their current x centers, computeContours
 * works bottom-up building each subtree's left and right contours and each child's x shift from
 * its parent, positionChildren applies those shifts top-down from the root at x = 0, and
 * positionLevels sets each y from the node's depth. The edges collected by spanningEdges before
 * layout have their geometry reversed and their ends swapped once placement is done. Left ends are
 * children throughout.
 */
package calralia.core.layout;

import java.util.Comparator;

public final class TreeLayout extends AbstractRenderer {
    private ShapeModel graph;
    private ElementCursor profiles;
    private TreeRootFinder rootFinder;
    /**
     * Vertical gap between rows, and minimum horizontal gap between neighbouring subtrees at any
     * shared level.
     */
    private double levelGap = 40.0D;
    private double siblingGap = 20.0D;
    private Comparator comparator = new PositionComparator();

    @Override
    public final void renderModel(ShapeModel model) {
        if (!GraphTraversal.isTree(model)) {
            throw new IllegalArgumentException();
        }

        NodeSet hiddenEdges = GraphTraversal.spanningEdges(model);
        graph = model;
        rootFinder = new TreeRootFinder(model);
        Traverser.applyDefaultStyles(model);
        // Holds one Subtree per node, written by computeContours and read by positionChildren.
        profiles = model.createNodeProperty();
        if (!model.isNodeListEmpty()) {

            applySorting();

            DualChainGraph rootNode = this.rootFinder.getRoot();
            computeContours(rootNode);
            // Root x is fixed at 0 and its y kept; positionLevels replaces every y afterwards.
            graph.setCenter(rootNode, 0.0D, graph.getCenterY(rootNode));
            positionChildren(rootNode);
            positionLevels(rootFinder);
        }

        while (!hiddenEdges.isEmpty()) {
            Edge scannedEdge = hiddenEdges.removeFirstEdge();
            Traverser.reverse(model.getEdgeGeometry(scannedEdge));
            ShapeModel.swapEnds(scannedEdge);
        }
    }

    private void applySorting() {
        if (comparator != null) {
            ElementCursor cursor = graph.nodeCursor();
            while (cursor.hasNext()) {
                DualChainGraph node = cursor.currentNode();
                // Orders each node's child edges with the comparator, which for PositionComparator
                // compares the targets' current x centers.
                node.sortLeft(comparator);
                cursor.next();
            }
        }
    }

    /**
     * Pre-order: a child's x is its parent's final x plus the child's shift, so the parent must be
     * placed first.
     */
    private void positionChildren(DualChainGraph node) {
        ElementCursor children = node.iterateLeftEnds();
        while (children.hasNext()) {
            DualChainGraph child = children.currentNode();
            Subtree childProfile = (Subtree) this.profiles.getValue(child);
            graph.setCenter(child, graph.getCenterX(node) + childProfile.shift, graph.getCenterY(child));
            positionChildren(child);
            children.next();
        }

    }

    // builds the left/right contours of the subtree and the horizontal shift of each child
    private void computeContours(DualChainGraph node) {
        boolean isLeaf = node.countLeft() == 0;
        if (isLeaf) {
            profiles.setValue(node, new Subtree(this, node));
        } else {
            ElementCursor children = node.iterateLeftEnds();

            DualChainGraph firstChild = children.currentNode();
            children.next();
            computeContours(firstChild);
            Subtree childProfile = (Subtree) profiles.getValue(firstChild);
            // Shares the first child's lists instead of copying, so entries added to the running
            // forest below also appear in that child's profile.
            Subtree leftSubtree = new Subtree(childProfile.leftContour, childProfile.rightContour);
            // A single child keeps shift 0 and sits straight below the node.
            if (!children.hasNext()) {
                leftSubtree.leftContour.addFirst(new Offset(graph.getWidth(node) / 2.0D, 0.0D));
                leftSubtree.rightContour.addFirst(new Offset(graph.getWidth(node) / 2.0D, 0.0D));
                profiles.setValue(node, leftSubtree);
            } else {
                while (children.hasNext()) {
                    DualChainGraph rightChild = children.currentNode();
                    children.next();
                    computeContours(rightChild);
                    childProfile = (Subtree) profiles.getValue(rightChild);
                    ElementCursor rightContourCursor = leftSubtree.rightContour.cursor();
                    ElementCursor leftContourCursor = childProfile.leftContour.cursor();
                    // The starting value for the minimum.
                    double gapRequired = Integer.MAX_VALUE;
                    double rightShiftSum = 0.0D;
                    double leftShiftSum = 0.0D;

                    while (rightContourCursor.hasNext() && leftContourCursor.hasNext()) {
                        Offset leftEntry = (Offset) rightContourCursor.current();
                        rightContourCursor.next();
                        Offset rightEntry = (Offset) leftContourCursor.current();
                        leftContourCursor.next();
                        leftShiftSum += leftEntry.shift;
                        rightShiftSum += rightEntry.shift;
                        // Gap at this level if the new child sat at shift 0 relative to the first
                        // child: the forest's right edge is at leftShiftSum + position, the
                        // child's left edge at rightShiftSum - position.
                        gapRequired = Math.min(gapRequired, rightShiftSum - leftShiftSum - leftEntry.position - rightEntry.position);
                    }

                    // Moves the child so the tightest level gets exactly siblingGap; leaves of
                    // widths 30 and 50 give a gap of 0 - 0 - 15 - 25 = -40 and a shift of 20 + 40
                    // = 60, which is 15 + 20 + 25 between centers.
                    childProfile.shift = siblingGap - gapRequired;
                    rightShiftSum += childProfile.shift;
                    Offset firstRight = (Offset) childProfile.rightContour.getFirst();
                    // The right contour's top entry carries the shift so sums along the forest's
                    // right contour include it for the next sibling.
                    firstRight.shift = childProfile.shift;
                    double gap;
                    Offset entry;
                    // When one side is deeper, its leftover levels are appended to the shorter
                    // contour; only the first appended shift gets the gap correction so the
                    // running x sum continues from the deeper side, later ones keep their own.
                    if (rightContourCursor.hasNext() && !leftContourCursor.hasNext()) {
                        gap = leftShiftSum - sumOffsets(childProfile.rightContour);

                        for (; rightContourCursor.hasNext(); gap = 0.0D) {
                            entry = (Offset) rightContourCursor.current();
                            rightContourCursor.next();
                            childProfile.rightContour.addLast(new Offset(entry.position, entry.shift + gap));
                        }
                    } else if (!rightContourCursor.hasNext() && leftContourCursor.hasNext()) {
                        gap = rightShiftSum - sumOffsets(leftSubtree.leftContour);

                        for (; leftContourCursor.hasNext(); gap = 0.0D) {
                            entry = (Offset) leftContourCursor.current();
                            leftContourCursor.next();
                            leftSubtree.leftContour.addLast(new Offset(entry.position, entry.shift + gap));
                        }
                    }

                    // The newest child is now the forest's rightmost, so its right contour becomes
                    // the forest's.
                    leftSubtree.rightContour = childProfile.rightContour;
                }

                profiles.setValue(node, leftSubtree);
                // Centers the node over its first and last child: three leaves of width 30 get
                // shifts 0, 50 and 100 relative to the first, and adding -50 turns them into -50,
                // 0 and 50.
                double nodeCenterOffset = -childProfile.shift / 2.0D;
                children = node.iterateLeftEnds();

                while (children.hasNext()) {
                    DualChainGraph child = children.currentNode();
                    children.next();
                    Subtree profile = (Subtree) profiles.getValue(child);
                    profile.shift += nodeCenterOffset;
                    ((Offset) profile.rightContour.getFirst()).shift += nodeCenterOffset;
                    ((Offset) profile.leftContour.getFirst()).shift += nodeCenterOffset;
                }

                // The node's own level goes on top of both contours with shift 0, after the child
                // entries were adjusted.
                leftSubtree.leftContour.addFirst(new Offset(graph.getWidth(node) / 2.0D, 0.0D));
                leftSubtree.rightContour.addFirst(new Offset(graph.getWidth(node) / 2.0D, 0.0D));
            }
        }

    }

    private static double sumOffsets(LinkedObjectList offsets) {
        ElementCursor cursor = offsets.cursor();

        double total = 0.0D;
        while (cursor.hasNext()) {
            total += ((Offset) cursor.current()).shift;
            cursor.next();
        }

        return total;
    }

    /**
     * Each row's height is its tallest node; with heights 20 and 30 the rows are centered at y =
     * 10 and 20 + 40 + 30 / 2 = 75.
     */
    private void positionLevels(TreeRootFinder finder) {
        LinkedObjectList[] buckets = new LinkedObjectList[finder.getDepth()];

        for (int level = 0; level < buckets.length; level++) {
            buckets[level] = new LinkedObjectList();
        }

        finder.getRoot();
        collectLevels(finder.getRoot(), 0, buckets);
        double[] heights = new double[buckets.length];

        ElementCursor cursor;
        DualChainGraph node;
        for (int level = 0; level < buckets.length; level++) {
            double maxHeight = 0.0D;
            cursor = buckets[level].cursor();

            while (cursor.hasNext()) {
                node = (DualChainGraph) cursor.current();
                maxHeight = Math.max(maxHeight, graph.getHeight(node));
                cursor.next();
            }

            heights[level] = maxHeight;
        }

        // Starting at -levelGap cancels the gap added before the first row, so row 0 starts at y =
        // 0.
        double bottom = -levelGap;

        for (int level = 0; level < buckets.length; level++) {
            bottom += levelGap + heights[level];
            cursor = buckets[level].cursor();

            while (cursor.hasNext()) {
                node = (DualChainGraph) cursor.current();
                graph.setCenter(node, graph.getCenterX(node), bottom - heights[level] / 2.0D);
                cursor.next();
            }
        }

    }

    /**
     * Pre-order, so each depth's bucket lists nodes in child order.
     */
    private void collectLevels(DualChainGraph node, int depth, LinkedObjectList[] levels) {
        levels[depth].addLast(node);
        ElementCursor children = node.iterateLeftEnds();

        while (children.hasNext()) {
            collectLevels(children.currentNode(), depth + 1, levels);
            children.next();
        }

    }

    /**
     * One contour level: position is the half-width reaching outward from the contour's x, shift
     * the x change from the level above.
     */
    final class Offset {
        double position;
        double shift;

        Offset(double position, double shift) {
            this.position = position;
            this.shift = shift;
        }
    }

    /**
     * A subtree's two contours and, once its parent's contours are built, its x offset from the
     * parent's center.
     */
    final class Subtree {
        LinkedObjectList leftContour;
        LinkedObjectList rightContour;
        double shift;

        private Subtree() {
            this(new LinkedObjectList(), new LinkedObjectList());
        }

        /**
         * Leaf profile: one level on each side, reaching half the node's width, with no shift.
         */
        Subtree(TreeLayout layout, DualChainGraph node) {
            this();
            Offset leftFirst = new Offset(layout.graph.getWidth(node) / 2.0D, 0.0D);
            leftContour.addFirst(leftFirst);
            Offset rightFirst = new Offset(layout.graph.getWidth(node) / 2.0D, 0.0D);
            rightContour.addFirst(rightFirst);
        }

        Subtree(LinkedObjectList leftContour, LinkedObjectList rightContour) {
            this.leftContour = leftContour;
            this.rightContour = rightContour;
            shift = 0.0D;
        }
    }
}
