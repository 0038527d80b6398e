/*
 * Assigns each node an x coordinate along the axis shared by a layered layout. arrange records
 * each node's position and in-layer neighbours and flags some in-edges as conflicting. It then
 * runs four passes of block alignment (alignBlocks) and placement (computeCoordinates, via
 * placeBlock and updateShifts). The passes run on the layers as given, mirrored within layers,
 * with edge ends swapped and layer order reversed, and both. Each pass fills one row of xCoords,
 * and each node's final x is the median of its four mean-centred values, keeping its y. The
 * per-node and per-edge arrays are shared by all passes, so initBlocks must reset them before each
 * one.
 */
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

    /**
     * The two mirror calls around a pass leave layers, costs and offsets as they were. The first
     * unmirror flips edge direction and layer order for passes 2 and 3, and the last unmirror
     * flips them back.
     */
    @Override
    protected final void arrange(final NodeList[] layers) {
        // Either cost cursor may be null, in which case separation adds nothing for it.
        this.startCost = graph.getProperty(LayoutStrategy.START_COST_KEY);
        this.endCost = graph.getProperty(LayoutStrategy.END_COST_KEY);
        this.packComponents(graph, layers);

        int i;
        int nodeNumber = graph.getNodeSize();
        int edgeNumber = graph.getEdgeSize();

        // Arrays are indexed by node index (getNodeSize) or edge index (getEdgeSize), so they are
        // sized by those and not by the node count.
        this.positions = new int[nodeNumber];
        this.predecessors = new DualChainGraph[nodeNumber];
        this.successors = new DualChainGraph[nodeNumber];
        this.roots = new DualChainGraph[nodeNumber];
        this.aligned = new DualChainGraph[nodeNumber];
        this.sinks = new DualChainGraph[nodeNumber];
        this.xCoords = new double[4][nodeNumber];
        this.blockShifts = new double[nodeNumber];
        this.leftSpacing = new double[nodeNumber];
        this.rightSpacing = new double[nodeNumber];
        this.visited = new boolean[nodeNumber];
        this.markedEdges = new boolean[edgeNumber];
        // A position is a node's zero-based rank in its layer. predecessors and successors link
        // in-layer neighbours and hold null at both ends of a layer.
        for (i = 0; i < layers.length; i++) {
            int position = 0;
            DualChainGraph predecessor = null;
            ElementCursor cursor = layers[i].newCursor();
            while (cursor.hasNext()) {
                DualChainGraph node = cursor.currentNode();
                int index = node.getIndex();
                this.positions[index] = position++;
                this.predecessors[index] = predecessor;
                this.successors[index] = null;
                if (predecessor != null) {
                    this.successors[predecessor.getIndex()] = node;
                }
                predecessor = node;
                cursor.next();
            }
        }
        // Edge chains are sorted with comparators over positions, for start and end endpoints.
        // alignBlocks picks median in-edges by their place in this order.
        graph.sort(new EndpointComparator(this.positions, true), new EndpointComparator(this.positions, false));
        // mark conflicting edges
        ElementCursor marks = ObjectStack.edgeBooleanSequence(this.markedEdges);
        ElementCursor runCursor, layerCursor;
        int upperLimit;
        int lowerBound;
        int upperBound;
        boolean mark;
        Edge inEdge = null;
        // Only layers 2 to the second last are scanned. A node is marked when it has exactly one
        // in-edge and both it and that edge's source have a non-null order value. A marked node,
        // or the layer's last node, closes a run of nodes, and the in-edges in that run whose
        // sources fall outside upperLimit..bound are flagged.
        for (int l = 2; l < layers.length - 1; l++) {
            upperLimit = -1;
            upperBound = 0;
            lowerBound = 0;
            runCursor = layers[l].newCursor();
            layerCursor = layers[l].newCursor();
            {
                while (layerCursor.hasNext()) {
                    DualChainGraph node = layerCursor.currentNode();
                    mark = false;
                    if (node.countRight() == 1) {
                        inEdge = node.rightHead();
                        DualChainGraph source = inEdge.getSource();
                        if (order.getValue(source) != null && order.getValue(node) != null) {
                            mark = true;
                        }
                    }
                    if (lowerBound == layers[l].size() - 1 || mark) {
                        // the next vertex of interest has been
                        // reached
                        final int bound;
                        if (mark) {
                            // A marked node's single source position becomes the right limit.
                            // Otherwise the whole preceding layer is allowed, and its size serves
                            // as a bound past every position.
                            bound = positions[inEdge.getSource().getIndex()];
                        } else {
                            bound = layers[l - 1].size();
                        }
                        // upperBound carries over between runs, so runCursor resumes where the
                        // last run stopped and each node's edges are checked once.
                        for (; upperBound <= lowerBound; upperBound++) {
                            ElementCursor out = runCursor.currentNode().iterateRight();
                            while (out.hasNext()) {
                                int sourcePosition;
                                // Example: with upperLimit 2 from an earlier marked source and
                                // bound 5, in-edges from positions 0, 1 or 6 are flagged and those
                                // from 2 to 5 are kept. In the first run upperLimit is -1, so only
                                // sources past bound are flagged.
                                if ((sourcePosition = positions[out.currentEdge().getSource().getIndex()]) < upperLimit || sourcePosition > bound) {
                                    marks.setBoolean(out.currentEdge(), true);
                                }
                                out.next();
                            }
                            runCursor.next();
                        }
                        upperLimit = bound;
                    }
                    lowerBound++;
                    layerCursor.next();
                }
            }
        }

        // Pass 0 uses the layers as given. Pass 1 runs between two mirror calls on reversed
        // layers, so its result is negated to read in the original direction.
        initBlocks(graph, xCoords[0]);
        alignBlocks(layers);
        computeCoordinates(graph, xCoords[0], layers);

        mirror(layers);
        initBlocks(graph, xCoords[1]);
        alignBlocks(layers);
        computeCoordinates(graph, xCoords[1], layers);
        mirror(layers);
        negate(xCoords[1]);
        unmirror(layers);

        // Passes 2 and 3 repeat the same pair after unmirror has swapped edge ends and reversed
        // the layer order.
        initBlocks(graph, xCoords[2]);
        alignBlocks(layers);
        computeCoordinates(graph, xCoords[2], layers);
        mirror(layers);
        initBlocks(graph, xCoords[3]);
        alignBlocks(layers);
        computeCoordinates(graph, xCoords[3], layers);
        mirror(layers);
        negate(xCoords[3]);
        unmirror(layers);

        // holistic shift and balancing
        final double[] means = new double[4];
        final double[] centred = new double[4];
        // Each pass is centred on its own mean, so passes whose origins differ can be compared
        // node by node.
        for (ElementCursor sumCursor = graph.nodeCursor(); sumCursor.hasNext(); sumCursor.next()) {
            int index = sumCursor.currentNode().getIndex();
            means[0] += this.xCoords[0][index];
            means[1] += this.xCoords[1][index];
            means[2] += this.xCoords[2][index];
            means[3] += this.xCoords[3][index];
        }
        means[0] /= graph.getNodeCount();
        means[1] /= graph.getNodeCount();
        means[2] /= graph.getNodeCount();
        means[3] /= graph.getNodeCount();
        for (ElementCursor shiftCursor = graph.nodeCursor(); shiftCursor.hasNext(); shiftCursor.next()) {
            DualChainGraph node;
            int index = (node = shiftCursor.currentNode()).getIndex();
            Point2D center = graph.getCenter(node);
            centred[0] = this.xCoords[0][index] - means[0];
            centred[1] = this.xCoords[1][index] - means[1];
            centred[2] = this.xCoords[2][index] - means[2];
            centred[3] = this.xCoords[3][index] - means[3];
            // Sorting the four centred values and averaging the middle two gives their median. For
            // example, -3, 1, 2 and 10 yield 1.5, so one outlying pass does not pull the node.
            Arrays.sort(centred);
            double median = (centred[1] + centred[2]) / 2;
            graph.setCenter(node, new Point2D(median, center.getY()));
        }

        // The working arrays are dropped after use and reallocated on the next call.
        this.positions = null;
        this.predecessors = null;
        this.successors = null;
        this.markedEdges = null;
        this.roots = null;
        this.aligned = null;
        this.xCoords = null;
        this.blockShifts = null;
        this.sinks = null;
        this.visited = null;
        this.rightSpacing = null;
        this.leftSpacing = null;
    }

    /**
     * Flips every sign, turning a pass computed on mirrored layers back into the unmirrored
     * direction.
     */
    private static void negate(final double[] xcoords) {
        for (int i = 0; i < xcoords.length; i++) {
            xcoords[i] = -xcoords[i];
        }
    }

    /**
     * Reverses each layer in place and rebuilds positions, predecessors and successors the same
     * way arrange does. The start and end cost cursors are swapped, the x of both edge offsets is
     * negated, and edges are resorted for the new positions. A second call restores all of these.
     */
    private void mirror(final NodeList[] layers) {
        int i;

        {
            for (i = 0; i < layers.length; i++) {
                layers[i].reverse();
            }
        }

        for (i = 0; i < layers.length; i++) {
            int position = 0;
            DualChainGraph predecessor = null;
            ElementCursor cursor = layers[i].newCursor();
            while (cursor.hasNext()) {
                DualChainGraph node = cursor.currentNode();
                int index = node.getIndex();
                this.positions[index] = position++;
                this.predecessors[index] = predecessor;
                this.successors[index] = null;
                if (predecessor != null) {
                    this.successors[predecessor.getIndex()] = node;
                }
                predecessor = node;
                cursor.next();
            }
        }
        ElementCursor temp = this.startCost;
        this.startCost = this.endCost;
        this.endCost = temp;
        {
            for (ElementCursor edges = this.graph.edgeCursor(); edges.hasNext(); edges.next()) {
                Edge edge = edges.currentEdge();
                Point2D offset = this.graph.getStartOffset(edge);
                this.graph.setStartOffset(edge, new Point2D(-offset.getX(), offset.getY()));
                offset = this.graph.getEndOffset(edge);
                this.graph.setEndOffset(edge, new Point2D(-offset.getX(), offset.getY()));
            }
        }

        final EndpointComparator startComparator = new EndpointComparator(this.positions, true);
        final EndpointComparator endComparator = new EndpointComparator(this.positions, false);
        this.graph.sort(startComparator, endComparator);
    }

    /**
     * Swaps each edge's ends along with its start and end offsets. It then refills the layer array
     * from the end of a list built over it, reversing layer order. The layers' contents keep their
     * order, so the current positions stay valid for the resort.
     */
    private void unmirror(final NodeList[] layers) {
        for (ElementCursor edges = this.graph.edgeCursor(); edges.hasNext(); edges.next()) {
            Edge edge = edges.currentEdge();
            this.graph.swapEnds(edge);
            Point2D startOffset = this.graph.getStartOffset(edge);
            Point2D endOffset = this.graph.getEndOffset(edge);
            this.graph.setEndOffset(edge, startOffset);
            this.graph.setStartOffset(edge, endOffset);
        }
        LinkedObjectList list = new LinkedObjectList(layers);
        for (int i = 0; i < layers.length; i++) {
            layers[i] = (NodeList) list.removeLast();
        }
        final EndpointComparator startComparator = new EndpointComparator(this.positions, true);
        final EndpointComparator endComparator = new EndpointComparator(this.positions, false);
        this.graph.sort(startComparator, endComparator);
    }

    /**
     * Each pass starts from single-node blocks: every node is its own root, aligned ring and sink.
     * Double.MAX_VALUE marks both an unplaced coordinate and an unset class shift, which
     * placeBlock and computeCoordinates test for.
     */
    private void initBlocks(final Graph graph, final double[] xcoords) {
        final ElementCursor cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph node;
            final int index = (node = cursor.currentNode()).getIndex();
            this.roots[index] = node;
            this.aligned[index] = node;
            xcoords[index] = Double.MAX_VALUE;
            this.sinks[index] = node;
            this.blockShifts[index] = Double.MAX_VALUE;
            this.visited[index] = false;
            this.rightSpacing[index] = (this.leftSpacing[index] = 0);
            cursor.next();
        }
    }

    /**
     * Joins each node to a median in-edge source in the previous layer, building blocks as rings
     * through aligned. For in-degree 3 only the 2nd edge is tried; for 4, the 2nd and then the
     * 3rd. currentRank holds the position of the last source aligned in this layer, so later nodes
     * only align further right and alignments do not cross.
     */
    private void alignBlocks(final NodeList[] layers) {
        ChainNode element;
        for (int i = 1; i < layers.length; i++) {
            int currentRank = -1;
            for (element = layers[i].firstNode(); element != null; element = element.getSuccessor()) {
                DualChainGraph v;
                final int vIndex = (v = (DualChainGraph) element.getValue()).getIndex();
                final int degree;
                if ((degree = v.countRight()) == 0) {
                    continue;
                }
                int k = 1;
                final int lowerMedian = (int) Math.floor((degree + 1.0) / 2.0);
                final int upperMedian = (int) Math.ceil((degree + 1.0) / 2.0);
                boolean aligned = false;
                Edge out = v.rightHead();
                // Walks out forward to the lowerMedian-th in-edge, counting from 1.
                for (; k < lowerMedian;) {
                    ++k;
                    out = out.nextInTargetChain();
                }
                while (k <= upperMedian && !aligned) {
                    k++;
                    final ElementCursor geometry = this.graph.getEdgeGeometry(out);
                    final DualChainGraph u = out.getSource();
                    final int uIndex = u.getIndex();
                    // v must still be unaligned, the edge must not be flagged by the conflict
                    // scan, and the source must lie right of the last alignment.
                    if (this.aligned[vIndex] == v && !this.markedEdges[out.getIndex()] && currentRank < this.positions[uIndex]) {
                        currentRank = this.positions[uIndex];
                        this.aligned[uIndex] = v;
                        this.roots[vIndex] = this.roots[uIndex];
                        // u now leads to v and v back to the root, so the block stays a ring
                        // ending at v.
                        this.aligned[vIndex] = this.roots[vIndex];
                        aligned = true;
                        // These spacings place v at u's offset plus the start offset's x minus the
                        // end offset's x, instead of at the same x as u.
                        this.rightSpacing[uIndex] = geometry.startOffset().getX();
                        this.leftSpacing[vIndex] = geometry.endOffset().getX();
                    }
                    out = out.nextInTargetChain();
                }
            }
        }
    }

    /**
     * Places every block, then collects class shifts from each non-empty layer whose first node is
     * its class sink. Finally each node gets the shift of its root's class sink. A class whose
     * shift stays Double.MAX_VALUE found no neighbouring class and is not moved.
     */
    private void computeCoordinates(final ShapeModel graph, final double[] xcoords, final NodeList[] layers) {
        final ElementCursor nodes = graph.nodeCursor();
        while (nodes.hasNext()) {
            DualChainGraph v;
            final int index = (v = nodes.currentNode()).getIndex();
            if (this.roots[index] == v) {
                placeBlock(graph, v, xcoords);
            }
            nodes.next();
        }
        for (int i = 0; i < layers.length; i++) {
            if (layers[i].newCursor().hasNext()) {
                final DualChainGraph first;
                final int index = (first = layers[i].newCursor().currentNode()).getIndex();
                if (this.sinks[this.roots[index].getIndex()] == first) {
                    updateShifts(graph, first, xcoords);
                }
            }
        }

        final ElementCursor shiftCursor = graph.nodeCursor();
        while (shiftCursor.hasNext()) {
            final int index = shiftCursor.currentNode().getIndex();
            double shift;
            if ((shift = this.blockShifts[this.sinks[this.roots[index].getIndex()].getIndex()]) < Double.MAX_VALUE) {
                xcoords[index] += shift;
            }
            shiftCursor.next();
        }
    }

    /**
     * Places a block only once. The first walk tracks each member's offset from the root and
     * places each member's left neighbour's block first. A neighbour in the same class pushes the
     * root right until the member clears it by separation. The second walk sets each member to
     * root x plus its offset.
     */
    private void placeBlock(final ShapeModel graph, final DualChainGraph v, final double[] xcoords) {
        final int rootIndex = v.getIndex();
        if (xcoords[rootIndex] == Double.MAX_VALUE) {
            xcoords[rootIndex] = 0;
            DualChainGraph member = v;
            double currentOffset = 0;
            {
                int memberIndex;
                do {
                    if ((memberIndex = member.getIndex()) != rootIndex) {
                        currentOffset -= this.leftSpacing[memberIndex];
                    }
                    if (this.positions[memberIndex] > 0) {
                        final DualChainGraph u = this.predecessors[memberIndex];
                        final DualChainGraph w;
                        w = this.roots[this.predecessors[memberIndex].getIndex()];
                        final int wIndex = w.getIndex();
                        placeBlock(graph, w, xcoords);
                        // The block adopts a sink only while it still has its own, so the first
                        // left neighbour met decides its class.
                        if (this.sinks[rootIndex] == v) {
                            this.sinks[rootIndex] = this.sinks[wIndex];
                        }
                        if (this.sinks[rootIndex] == this.sinks[wIndex]) {
                            final double delta;
                            delta = separation(graph, u, member);
                            // Example: a member offset of -3, a neighbour at 10 and a separation
                            // of 5 need the root at 18 or more, putting the member at 15.
                            xcoords[rootIndex] = Math.max(xcoords[rootIndex], xcoords[u.getIndex()] + delta - currentOffset);
                        }
                    }
                    currentOffset += this.rightSpacing[memberIndex];
                } while ((member = this.aligned[memberIndex]) != v);
            }
            // The first walk ends with member back at v, so this walk covers the ring again from
            // the root.
            currentOffset = 0;
            {
                int memberIndex;
                do {
                    if ((memberIndex = member.getIndex()) != rootIndex) {
                        currentOffset -= this.leftSpacing[memberIndex];
                    }
                    xcoords[memberIndex] = xcoords[rootIndex] + currentOffset;
                    currentOffset += this.rightSpacing[memberIndex];
                } while ((member = this.aligned[memberIndex]) != v);
            }
        }
    }

    /**
     * Computes how far v's class may move toward the classes to its right. A right neighbour in
     * the same class has its block handled recursively. A neighbour in another class gives the gap
     * left after separation, plus that class's shift if known, and the smallest gap becomes v's
     * class shift. visited stops any block from being handled twice.
     */
    private void updateShifts(final ShapeModel graph, final DualChainGraph v, final double[] xcoords) {
        final int index = v.getIndex();
        if (this.visited[index]) {
            return;
        }
        this.visited[index] = true;
        DualChainGraph vertex = v, successor;
        int vIndex;
        {
            do {
                if ((successor = this.successors[vIndex = vertex.getIndex()]) == null) {
                    // continue still reaches the loop condition, which moves on to the next block
                    // member because vIndex is already set.
                    continue;
                }
                final int successorIndex = successor.getIndex();
                final DualChainGraph sink = this.sinks[this.roots[successorIndex].getIndex()];
                if (sink == this.sinks[index]) {
                    updateShifts(graph, this.roots[successorIndex], xcoords);
                } else {
                    // Example: a neighbour at 40, a vertex at 10 and a separation of 12 leave a
                    // shift of 18.
                    double shift = xcoords[successorIndex] - xcoords[vIndex] - separation(graph, vertex, successor);
                    if (this.blockShifts[sink.getIndex()] != Double.MAX_VALUE) {
                        shift += this.blockShifts[sink.getIndex()];
                    }
                    this.blockShifts[this.sinks[index].getIndex()] = Math.min(this.blockShifts[this.sinks[index].getIndex()], shift);
                }
            } while ((vertex = this.aligned[vIndex]) != v);
        }
    }

    /**
     * Minimum centre-to-centre distance between in-layer neighbours: half of both widths plus
     * nodeSpacing when both widths exceed 1, otherwise plus margin. For widths 20 and 10 with
     * nodeSpacing 15 the base is 30, before any costs are added.
     */
    private double separation(final ShapeModel graph, final DualChainGraph u, final DualChainGraph v) {
        final double widthU;
        final double widthV;
        final double minDistance;
        widthU = graph.getWidth(u);
        widthV = graph.getWidth(v);
        if (widthU > 1 && widthV > 1) {
            minDistance = nodeSpacing + (widthU + widthV) / 2;
        } else {
            minDistance = margin + (widthU + widthV) / 2;
        }
        double delta;
        delta = minDistance;
        // The node with the lower position is treated as the left one. It is charged the end cost
        // and the other node the start cost, and mirror swaps the cursors to match reversed
        // positions.
        if (this.positions[u.getIndex()] < this.positions[v.getIndex()]) {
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
