package calralia.core.layout;

import java.util.Arrays;

/**
 * An assigner for computing coordinates for points along an axis shared by all
 * nodes in a layered layout.
 */
public final class CoordinateAssigner extends AbstractPackingLayout {

    /**
     * The mapping from the indices of nodes to their ordering within 
     * their layers.
     */
    private int[] positions;

    /**
     * The mapping from the indices of nodes to the preceding nodes within their layers.
     */
    private DualChainGraph[] predecessors;

    /**
     * The mapping from the indices of nodes to the following nodes within their layers.
     */
    private DualChainGraph[] successors;

    /**
     * The array of indicators for conflicting edges.
     */
    private boolean[] markedEdges;

    /**
     * The mapping from the indices of nodes to the roots of their blocks.
     */
    private DualChainGraph[] roots;

    /**
     * The mapping from the indices of nodes to the next nodes within their blocks,
     * wrapping around to the root.
     */
    private DualChainGraph[] aligned;

    /**
     * The coordinates computed for each of the four variations of the algorithm.
     */
    private double[][] xCoords;

    /**
     * The mapping from the indices of class sinks to the shifts applied to their classes.
     */
    private double[] blockShifts;

    /**
     * The mapping from the indices of block roots to the sinks of their classes.
     */
    private DualChainGraph[] sinks;

    /**
     * The indicator for each node that it has been visited during propagation of shifts.
     */
    private boolean[] visited;

    /**
     * The reservations of spacing to the left of each node.
     */
    private double[] leftSpacing;

    /**
     * The reservations of spacing to the right of each node.
     */
    private double[] rightSpacing;

    /**
     * The optional per-node spacing added on the start and the end side of a node,
     * swapped on mirroring.
     */
    private ElementCursor startCost, endCost;

    @Override
    protected final void arrange(final NodeList[] layers) {
        final ShapeModel g = this.graph;
        this.startCost = g.getProperty(LayoutStrategy.VALUE_ONE);
        this.endCost = g.getProperty(LayoutStrategy.VALUE_ZERO);
        this.packComponents(g, layers);

        final NodeList[] vertexLists = layers;
        final ShapeModel model = g;
        final Graph graph = model;
        final CoordinateAssigner blocks = this;
        int i;
        int nodeNumber = graph.getNodeSize();
        int edgeNumber = graph.getEdgeSize();

        blocks.positions = new int[nodeNumber];
        blocks.predecessors = new DualChainGraph[nodeNumber];
        blocks.successors = new DualChainGraph[nodeNumber];
        blocks.roots = new DualChainGraph[nodeNumber];
        blocks.aligned = new DualChainGraph[nodeNumber];
        blocks.sinks = new DualChainGraph[nodeNumber];
        blocks.xCoords = new double[4][nodeNumber];
        blocks.blockShifts = new double[nodeNumber];
        blocks.leftSpacing = new double[nodeNumber];
        blocks.rightSpacing = new double[nodeNumber];
        blocks.visited = new boolean[nodeNumber];
        blocks.markedEdges = new boolean[edgeNumber];
        for (i = 0; i < vertexLists.length; i++) {
            int position = 0;
            DualChainGraph predecessor = null;
            ElementCursor iterator = vertexLists[i].newCursor();
            while (iterator.hasNext()) {
                DualChainGraph tail = iterator.currentNode();
                int index = tail.indexedCount();
                blocks.positions[index] = position++;
                blocks.predecessors[index] = predecessor;
                blocks.successors[index] = null;
                if (predecessor != null) {
                    blocks.successors[predecessor.indexedCount()] = tail;
                }
                predecessor = tail;
                iterator.next();
            }
        }
        // The runs below walk edge lists in endpoint-position order. Edges are re-sorted here and
        // after every mirror or unmirror, because positions change each time.
        graph.sort(new EndpointComparator(blocks.positions, true), new EndpointComparator(blocks.positions, false));
        // mark conflicting edges
        final CoordinateAssigner marker = blocks;
        final NodeList[] markLayers = layers;
        final CoordinateAssigner match = marker;
        ElementCursor markedIterator = ObjectStack.edgeBooleanSequence(match.markedEdges);
        ElementCursor orderedIterator = match.order;
        int[] n = match.positions;
        ElementCursor eIterator3, vIterator1;
        int upperLimit;
        int lowerBound;
        int upperBound;
        boolean mark;
        Edge p = null;
        // Marks edges that cross an inner segment, meaning an edge whose two ends both have a
        // value in the order map. A layer is scanned left to right, and each segment end, or the
        // last node, closes a run from upperBound to lowerBound. In that run, an edge whose source
        // position lies outside [upperLimit, bound] crosses a segment and must not be aligned.
        for (int l = 2; l < markLayers.length - 1; l++) {
            upperLimit = -1;
            upperBound = 0;
            lowerBound = 0;
            eIterator3 = markLayers[l].newCursor();
            vIterator1 = markLayers[l].newCursor();
            {
                while (vIterator1.hasNext()) {
                    DualChainGraph u = vIterator1.currentNode();
                    mark = false;
                    if (u.countRight() == 1) {
                        p = u.rightHead();
                        DualChainGraph v = p.getSource();
                        if (orderedIterator.getValue(v) != null && orderedIterator.getValue(u) != null) {
                            mark = true;
                        }
                    }
                    if (lowerBound == markLayers[l].size() - 1 || mark) {
                        // the next vertex of interest has been
                        // reached
                        final int bound;
                        if (mark) {
                            bound = n[p.getSource().indexedCount()];
                        } else {
                            bound = markLayers[l - 1].size();
                        }
                        for (; upperBound <= lowerBound; upperBound++) {
                            ElementCursor out = eIterator3.currentNode().iterateRight();
                            while (out.hasNext()) {
                                int posi;
                                if ((posi = n[out.currentEdge().getSource().indexedCount()]) < upperLimit || posi > bound) {
                                    markedIterator.setBoolean(out.currentEdge(), true);
                                }
                                out.next();
                            }
                            eIterator3.next();
                        }
                        upperLimit = bound;
                    }
                    lowerBound++;
                    vIterator1.next();
                }
            }
        }

        initBlocks(model, xCoords[0]);
        alignBlocks(vertexLists);
        computeCoordinates(model, xCoords[0], vertexLists);

        // Runs 1 and 3 work on mirrored layers, so their coordinates grow in the opposite
        // direction. Negating them after mirroring back puts all four runs on the same axis.
        mirror(vertexLists);
        initBlocks(model, xCoords[1]);
        alignBlocks(vertexLists);
        computeCoordinates(model, xCoords[1], vertexLists);
        mirror(vertexLists);
        negate(xCoords[1]);
        // After unmirror, runs 2 and 3 see the layers in reverse order with swapped edge ends, so
        // alignment follows the other edge direction.
        unmirror(vertexLists);

        initBlocks(model, xCoords[2]);
        alignBlocks(vertexLists);
        computeCoordinates(model, xCoords[2], vertexLists);
        mirror(vertexLists);
        initBlocks(model, xCoords[3]);
        alignBlocks(vertexLists);
        computeCoordinates(model, xCoords[3], vertexLists);
        mirror(vertexLists);
        negate(xCoords[3]);
        unmirror(vertexLists);

        // holistic shift and balancing
        final ShapeModel balanceModel = model;
        final CoordinateAssigner coord = this;
        final double[] positiveShifts = new double[4];
        final double[] negativeShifts = new double[4];
        for (ElementCursor sumCursor = balanceModel.nodeCursor(); sumCursor.hasNext(); sumCursor.next()) {
            int index1 = sumCursor.currentNode().indexedCount();
            positiveShifts[0] += coord.xCoords[0][index1];
            positiveShifts[1] += coord.xCoords[1][index1];
            positiveShifts[2] += coord.xCoords[2][index1];
            positiveShifts[3] += coord.xCoords[3][index1];
        }
        // With no nodes these divisions give NaN, but the next loop then reads none of them.
        positiveShifts[0] /= balanceModel.getNodeCount();
        positiveShifts[1] /= balanceModel.getNodeCount();
        positiveShifts[2] /= balanceModel.getNodeCount();
        positiveShifts[3] /= balanceModel.getNodeCount();
        for (ElementCursor shiftCursor = balanceModel.nodeCursor(); shiftCursor.hasNext(); shiftCursor.next()) {
            DualChainGraph node;
            int index2 = (node = shiftCursor.currentNode()).indexedCount();
            Point2D center = balanceModel.getCenter(node);
            negativeShifts[0] = coord.xCoords[0][index2] - positiveShifts[0];
            negativeShifts[1] = coord.xCoords[1][index2] - positiveShifts[1];
            negativeShifts[2] = coord.xCoords[2][index2] - positiveShifts[2];
            negativeShifts[3] = coord.xCoords[3][index2] - positiveShifts[3];
            Arrays.sort(negativeShifts);
            // Each run's coordinates are first moved so that their mean is zero. The node then
            // gets the average of the two middle values out of four. For example, -3, 1, 2 and 10
            // give (1 + 2) / 2 = 1.5, so a single extreme run does not pull the node.
            double mean = (negativeShifts[1] + negativeShifts[2]) / 2;
            balanceModel.setCenter(node, new Point2D(mean, center.getY()));
        }

        final CoordinateAssigner assigner = this;
        // Releases the per-node arrays so they are not held between layouts.
        assigner.positions = null;
        assigner.predecessors = null;
        assigner.successors = null;
        assigner.markedEdges = null;
        assigner.roots = null;
        assigner.aligned = null;
        assigner.xCoords = null;
        assigner.blockShifts = null;
        assigner.sinks = null;
        assigner.visited = null;
        assigner.rightSpacing = null;
        assigner.leftSpacing = null;
    }

    private static void negate(final double[] xcoords) {
        for (int i = 0; i < xcoords.length; i++) {
            xcoords[i] = -xcoords[i];
        }
    }

    /**
     * Reverses every layer and rebuilds positions and neighbour links. Start and end costs are
     * swapped and the x of each port offset is negated, so spacing stays on the correct sides.
     */
    private void mirror(final NodeList[] vertexLists) {
        int i;

        {
            for (i = 0; i < vertexLists.length; i++) {
                vertexLists[i].reverse();
            }
        }

        for (i = 0; i < vertexLists.length; i++) {
            int position = 0;
            DualChainGraph predecessor = null;
            ElementCursor iterator0 = vertexLists[i].newCursor();
            while (iterator0.hasNext()) {
                DualChainGraph tail = iterator0.currentNode();
                int index = tail.indexedCount();
                this.positions[index] = position++;
                this.predecessors[index] = predecessor;
                this.successors[index] = null;
                if (predecessor != null) {
                    this.successors[predecessor.indexedCount()] = tail;
                }
                predecessor = tail;
                iterator0.next();
            }
        }
        ElementCursor temp = this.startCost;
        this.startCost = this.endCost;
        this.endCost = temp;
        {
            for (ElementCursor iterator1 = this.graph.edgeCursor(); iterator1.hasNext(); iterator1.next()) {
                Edge e = iterator1.currentEdge();
                Point2D p = this.graph.getStartOffset(e);
                this.graph.setStartOffset(e, new Point2D(-p.getX(), p.getY()));
                p = this.graph.getEndOffset(e);
                this.graph.setEndOffset(e, new Point2D(-p.getX(), p.getY()));
            }
        }

        final EndpointComparator startComparator = new EndpointComparator(this.positions, true);
        final EndpointComparator endComparator = new EndpointComparator(this.positions, false);
        this.graph.sort(startComparator, endComparator);
    }

    /**
     * Swaps the ends of each edge along with their offsets. The layer array is then refilled from
     * the list's last element backwards, which reverses the layer order.
     */
    private void unmirror(final NodeList[] vertexLists) {
        for (ElementCursor iterator3 = this.graph.edgeCursor(); iterator3.hasNext(); iterator3.next()) {
            Edge e = iterator3.currentEdge();
            this.graph.swapEnds(e);
            Point2D src = this.graph.getStartOffset(e);
            Point2D tgt = this.graph.getEndOffset(e);
            this.graph.setEndOffset(e, src);
            this.graph.setStartOffset(e, tgt);
        }
        LinkedObjectList list = new LinkedObjectList(vertexLists);
        for (int i = 0; i < vertexLists.length; i++) {
            vertexLists[i] = (NodeList) list.removeLast();
        }
        final EndpointComparator startComparator = new EndpointComparator(this.positions, true);
        final EndpointComparator endComparator = new EndpointComparator(this.positions, false);
        this.graph.sort(startComparator, endComparator);
    }

    /**
     * Resets per-run state. Each node becomes its own block root and class sink, and MAX_VALUE
     * means unplaced or no shift.
     */
    private void initBlocks(final Graph g, final double[] xcoords) {
        final ElementCursor iterator = g.nodeCursor();
        while (iterator.hasNext()) {
            DualChainGraph v;
            final int index = (v = iterator.currentNode()).indexedCount();
            this.roots[index] = v;
            this.aligned[index] = v;
            xcoords[index] = Double.MAX_VALUE;
            this.sinks[index] = v;
            this.blockShifts[index] = Double.MAX_VALUE;
            this.visited[index] = false;
            this.rightSpacing[index] = (this.leftSpacing[index] = 0);
            iterator.next();
        }
    }

    private void alignBlocks(final NodeList[] vertexLists) {
        ChainNode element;
        for (int i = 1; i < vertexLists.length; i++) {
            int currentRank = -1;
            for (element = vertexLists[i].firstNode(); element != null; element = element.getSuccessor()) {
                DualChainGraph v;
                final int vIndex = (v = (DualChainGraph) element.getValue()).indexedCount();
                final int degree;
                if ((degree = v.countRight()) == 0) {
                    continue;
                }
                int k = 1;
                // For degree 3 both medians are 2, so only the middle edge is tried. For degree 4
                // they are 2 and 3, so the two middle edges are tried in order until one aligns.
                final int lowerMedian = (int) Math.floor((degree + 1.0) / 2.0);
                final int upperMedian = (int) Math.ceil((degree + 1.0) / 2.0);
                boolean aligned = false;
                Edge out = v.rightHead();
                for (; k < lowerMedian;) {
                    ++k;
                    out = out.getSecondLink();
                }
                while (k <= upperMedian && !aligned) {
                    k++;
                    final ElementCursor up = this.graph.getEdgeGeometry(out);
                    final DualChainGraph u = out.getSource();
                    final int uIndex = u.indexedCount();
                    // A node joins a block only if it is still unaligned and the edge is unmarked.
                    // The upper neighbour must also lie right of the last one aligned in this
                    // layer, which keeps the blocks of one layer from crossing.
                    if (this.aligned[vIndex] == v && !this.markedEdges[out.getIndex()] && currentRank < this.positions[uIndex]) {
                        currentRank = this.positions[uIndex];
                        this.aligned[uIndex] = v;
                        this.roots[vIndex] = this.roots[uIndex];
                        this.aligned[vIndex] = this.roots[vIndex];
                        aligned = true;
                        // The port offsets of the aligned edge become the spacing between u and v
                        // inside the block, and placeBlock uses them.
                        this.rightSpacing[uIndex] = up.startPoint().getX();
                        this.leftSpacing[vIndex] = up.endPoint().getX();
                    }
                    out = out.getSecondLink();
                }
            }
        }
    }

    private void computeCoordinates(final ShapeModel g, final double[] xcoords, final NodeList[] vertexLists) {
        final ElementCursor iterator2 = g.nodeCursor();
        while (iterator2.hasNext()) {
            DualChainGraph v;
            final int index = (v = iterator2.currentNode()).indexedCount();
            if (this.roots[index] == v) {
                placeBlock(g, v, xcoords);
            }
            iterator2.next();
        }
        // Shifts are propagated from the first node of each layer when it is the sink of its own
        // class.
        for (int slot = 0; slot < vertexLists.length; slot++) {
            if (vertexLists[slot].newCursor().hasNext()) {
                final DualChainGraph first;
                final int index = (first = vertexLists[slot].newCursor().currentNode()).indexedCount();
                if (this.sinks[this.roots[index].indexedCount()] == first) {
                    updateShifts(g, first, xcoords);
                }
            }
        }

        final ElementCursor iterator3 = g.nodeCursor();
        while (iterator3.hasNext()) {
            final int index = iterator3.currentNode().indexedCount();
            double shift;
            // Classes with no computed shift (still MAX_VALUE) keep their coordinates.
            if ((shift = this.blockShifts[this.sinks[this.roots[index].indexedCount()].indexedCount()]) < Double.MAX_VALUE) {
                xcoords[index] += shift;
            }
            iterator3.next();
        }
    }

    private void placeBlock(final ShapeModel g, final DualChainGraph v, final double[] xcoords) {
        final int VwIndex = v.indexedCount();
        // Double.MAX_VALUE marks a block that is not yet placed. Predecessor blocks are placed
        // recursively before this block.
        if (xcoords[VwIndex] == Double.MAX_VALUE) {
            xcoords[VwIndex] = 0;
            DualChainGraph wCursor = v;
            // Block members need not share one x. currentOffset adds up each member's right
            // spacing and subtracts the next member's left spacing, so the root's coordinate
            // leaves room for every member.
            double currentOffset = 0;
            {
                int VwCursorIndex;
                do {
                    if ((VwCursorIndex = wCursor.indexedCount()) != VwIndex) {
                        currentOffset -= this.leftSpacing[VwCursorIndex];
                    }
                    if (this.positions[VwCursorIndex] > 0) {
                        final DualChainGraph u = this.predecessors[VwCursorIndex];
                        final DualChainGraph w;
                        final int uIndex;
                        w = this.roots[this.predecessors[VwCursorIndex].indexedCount()];
                        final int wIndex = w.indexedCount();
                        placeBlock(g, w, xcoords);
                        // The block joins the class of its first left neighbour's block. Only
                        // blocks in the same class are pushed apart here, and different classes
                        // are separated later by shifts.
                        if (this.sinks[VwIndex] == v) {
                            this.sinks[VwIndex] = this.sinks[wIndex];
                        }
                        if (this.sinks[VwIndex] == this.sinks[wIndex]) {
                            final double delta;
                            delta = separation(g, u, wCursor);
                            // The root moves right just far enough that this member clears its
                            // left neighbour u by the required separation.
                            xcoords[VwIndex] = Math.max(xcoords[VwIndex], xcoords[(uIndex = u.indexedCount())] + delta - currentOffset);
                        }
                    }
                    currentOffset += this.rightSpacing[VwCursorIndex];
                } while ((wCursor = this.aligned[VwCursorIndex]) != v);
            }
            currentOffset = 0;
            {
                int VwCursorIndex;
                do {
                    if ((VwCursorIndex = wCursor.indexedCount()) != VwIndex) {
                        currentOffset -= this.leftSpacing[VwCursorIndex];
                    }
                    // Second pass: every member is placed at the root's coordinate plus its
                    // accumulated offset.
                    xcoords[VwCursorIndex] = xcoords[VwIndex] + currentOffset;
                    currentOffset += this.rightSpacing[VwCursorIndex];
                } while ((wCursor = this.aligned[VwCursorIndex]) != v);
            }
        }
    }

    private void updateShifts(final ShapeModel g, final DualChainGraph v, final double[] xcoords) {
        final int index = v.indexedCount();
        // Each block root is processed once, which stops the recursion from revisiting a root
        // reached through several neighbours.
        if (this.visited[index]) {
            return;
        }
        this.visited[index] = true;
        DualChainGraph vertex = v, successor;
        int vIndex;
        {
            do {
                if ((successor = this.successors[vIndex = vertex.indexedCount()]) == null) {
                    continue;
                }
                final int sindex = successor.indexedCount();
                final DualChainGraph sink = this.sinks[this.roots[sindex].indexedCount()];
                if (sink == this.sinks[index]) {
                    updateShifts(g, this.roots[sindex], xcoords);
                } else {
                    // The gap to a right neighbour in another class, reduced by that class's own
                    // shift, limits this class's shift. The minimum over all such neighbours is
                    // kept.
                    double shift = xcoords[sindex] - xcoords[vIndex] - separation(g, vertex, successor);
                    if (this.blockShifts[sink.indexedCount()] != Double.MAX_VALUE) {
                        shift += this.blockShifts[sink.indexedCount()];
                    }
                    this.blockShifts[this.sinks[index].indexedCount()] = Math.min(this.blockShifts[this.sinks[index].indexedCount()], shift);
                }
            } while ((vertex = this.aligned[vIndex]) != v);
        }
    }

    private double separation(final ShapeModel g, final DualChainGraph u, final DualChainGraph v) {
        final double widthU;
        final double widthV;
        final double minDistance;
        widthU = g.getWidth(u);
        widthV = g.getWidth(v);
        // Nodes wider than 1 are spaced by nodeSpacing, and all others by margin. For example,
        // widths 30 and 10 with nodeSpacing 20 give 20 + (30 + 10) / 2 = 40.
        if (widthU > 1 && widthV > 1) {
            minDistance = nodeSpacing + (widthU + widthV) / 2;
        } else {
            minDistance = margin + (widthU + widthV) / 2;
        }
        double delta;
        delta = minDistance;
        // The extra costs are taken as the start cost of the right node plus the end cost of the
        // left node, judged by their positions in the layer.
        if (this.positions[u.indexedCount()] < this.positions[v.indexedCount()]) {
            {
                if (this.startCost != null) {
                    delta += this.startCost.getDouble(v);
                }
                if (this.endCost != null) {
                    delta += this.endCost.getDouble(u);
                }
            }
        } else {
            {
                if (this.startCost != null) {
                    delta += this.startCost.getDouble(u);
                }
                if (this.endCost != null) {
                    delta += this.endCost.getDouble(v);
                }
            }
        }
        return delta;
    }
}
