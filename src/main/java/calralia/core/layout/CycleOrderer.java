/*
 * Builds a node order for a circular arrangement. It first makes the graph connected with
 * temporary edges. It then eliminates nodes one by one, taking each from a DialsSearch keyed by
 * degree, and adds edges so that each eliminated node's neighbourhood has enough inner edges. The
 * order is read off the longest path through what remains. placeRemaining then inserts the nodes
 * missed by the path next to a placed neighbour. The added, linking and chain edges are removed
 * before orderNodes returns, and unlinked original edges are put back.
 */
package calralia.core.layout;

final class CycleOrderer implements ElementCursor {
    /**
     * Set by orderNodes and read by placeRemaining.
     */
    private Graph graph;
    
    @Override
    public final ElementCursor orderNodes(Graph graph) {
        this.graph = graph;
        NodeSet linkingEdges = new NodeSet();
        {
            // chain the connected components together with temporary edges
            ElementCursor label = ObjectStack.nodeIntSequence(new int[graph.getNodeCount()]);
            int componentCount = GraphTraversal.labelComponents(graph, label);
            NodeList components[] = new NodeList[componentCount];
            for (int i = 0; i < components.length; i++) {
                components[i] = new NodeList();
            }
            for (ElementCursor nodes = graph.nodeCursor(); nodes
                    .hasNext(); nodes.next()) {
                components[label.getInt(nodes.currentNode())].addLast(nodes
                        .currentNode());
            }
            // The first node of component i is joined to the tail node of component i+1. With k
            // components this adds k-1 edges, and a single component adds none.
            for (int i = 0; i < components.length - 1; i++) {
                linkingEdges.add(graph.connect(components[i].getFirstNode(),
                        components[i + 1].getTailNode()));
            }
        }
        // Edges from chainEdges join the same set, so they too are removed before orderNodes
        // returns.
        linkingEdges.appendAll(GraphTraversal.chainEdges(graph));
        NodeList order = null;
        // With fewer than three nodes, the order is simply the node cursor order.
        if (this.graph.getNodeSize() >= 3) {
            // maxKey is the largest degree and bounds the keys the DialsSearch holds.
            int maxKey = maxDegree(this.graph), nodeCount = this.graph.getNodeSize();
            ElementCursor stamps = this.graph.createNodeProperty();
            ElementCursor touched = this.graph.createNodeProperty();
            ElementCursor isAdded = this.graph.createEdgeProperty();
            DialsSearch queue = new DialsSearch(
                    this.graph,new DegreeWeight(), maxKey);
            NodeSet collectedEdges = new NodeSet();
            NodeSet neighbourEdges = new NodeSet();
            GraphMutator mutator = new GraphMutator(this.graph);
            // Runs nodeCount - 3 rounds. For example, 7 nodes give rounds for i = 7, 6, 5 and 4,
            // so the last three nodes are never eliminated. Each round stamps with its own i, so
            // stamps left from earlier rounds never match.
            for (int i = nodeCount; i > 3; --i) {
                Edge edge = null;
                // pollFirst takes the next node from the queue whose keys come from DegreeWeight.
                DualChainGraph node = queue.pollFirst();
                {
                    // Stamping the neighbours with i lets the next loop find only edges whose both
                    // ends are neighbours of node. Touched flags which neighbours such an edge
                    // touches.
                    Integer stamp = new Integer(i);
                    ElementCursor neighbours = node.iterateNeighbours();
                    for (; neighbours.hasNext(); neighbours.next()) {
                        stamps.setValue(neighbours.currentNode(), stamp);
                        touched.setBoolean(neighbours.currentNode(),false);
                    }
                }
                ElementCursor neighbourCursor = node.iterateNeighbours();
                for (; neighbourCursor.hasNext(); neighbourCursor.next()) {
                    ElementCursor edges = neighbourCursor.currentNode().iterateLeft();
                    for (; edges.hasNext(); edges.next()) {
                        // An edge from a neighbour's left list whose target carries stamp i lies
                        // inside node's neighbourhood.
                        if (stamps.getInt(edges.currentEdge()
                                .getTarget()) == i) {
                            neighbourEdges.add(edges.currentEdge());
                            touched.setBoolean(edges.currentEdge().getSource(), true);
                            touched.setBoolean(edges.currentEdge().getTarget(), true);
                        }
                    }
                }
                // When the neighbourhood has fewer than degree - 1 inner edges, new edges are
                // added, and isAdded marks them. Unflagged neighbours are paired first. Any left-over
                // neighbour is joined to a non-adjacent one. Finally the neighbour with the lowest
                // totalCount is joined to the others until the count is reached.
                if (neighbourEdges.size() < node.totalCount() - 1) {
                    DualChainGraph unpaired = null;
                    {
                        ElementCursor unflagged = node.iterateNeighbours();
                        for (; unflagged.hasNext(); unflagged.next()) {
                            if (stamps.getInt(unflagged
                                    .currentNode()) == i
                                    && !touched.getBoolean(unflagged.currentNode())) {
                                if (unpaired == null)
                                    unpaired = unflagged.currentNode();
                                else {
                                    Edge newEdge = this.graph.connect(unpaired, unflagged.currentNode());
                                    isAdded.setBoolean(newEdge, true);
                                    neighbourEdges.add(newEdge);
                                    unpaired = null;
                                }
                            }
                        }
                    }
                    // The left-over neighbour is joined to the first other neighbour it has no
                    // edge to, which adds at most one edge.
                    if (unpaired != null) {
                        ElementCursor candidates = node.iterateNeighbours();
                        for (; candidates.hasNext(); candidates.next()) {
                            DualChainGraph neighbour;
                            if ((neighbour = candidates.currentNode()) != unpaired
                                    && neighbour.findEdge(unpaired) == null) {
                                Edge newEdge = this.graph.connect(unpaired, neighbour);
                                isAdded.setBoolean(newEdge, true);
                                neighbourEdges.add(newEdge);
                                break;
                            }
                        }
                    }
                    if (neighbourEdges.size() < node.totalCount() - 1) {
                        // leastLinked is the first neighbour with the smallest totalCount, counted
                        // after any edges added above.
                        int minCount = Integer.MAX_VALUE;
                        DualChainGraph leastLinked = null;
                        ElementCursor candidates = node.iterateNeighbours();
                        for (; candidates.hasNext(); candidates.next()) {
                            DualChainGraph neighbour;
                            if ((neighbour = candidates.currentNode())
                                    .totalCount() < minCount) {
                                leastLinked = neighbour;
                                minCount = neighbour.totalCount();
                            }
                        }
                        ElementCursor others = node.iterateNeighbours();
                        for (; others.hasNext(); others.next()) {
                            DualChainGraph neighbour = others.currentNode();
                            if (leastLinked.findEdge(neighbour) == null
                                    && leastLinked != neighbour) {
                                Edge newEdge = this.graph.connect(leastLinked, neighbour);
                                isAdded.setBoolean(newEdge, true);
                                neighbourEdges.add(newEdge);
                                if (neighbourEdges.size() >= node.totalCount() - 1)
                                    break;
                            }
                        }
                    }
                }
                // Neighbour keys are adjusted before node is removed. Both ends of each added edge
                // get a decrease.
                ElementCursor adjacent = node.iterateNeighbours();
                for (; adjacent.hasNext(); adjacent.next()) {
                    queue.increaseKey(adjacent.currentNode());
                }
                ElementCursor edges = neighbourEdges.newCursor();
                for (; edges.hasNext(); edges.next()) {
                    edge = edges.currentEdge();
                    if (isAdded.getBoolean(edge)) {
                        queue.decreaseKey(edge.getSource());
                        queue.decreaseKey(edge.getTarget());
                    }
                }
                // collectedEdges keeps the inner edges of every round, both added and original,
                // for the clean-up after elimination.
                collectedEdges.appendAll(neighbourEdges);
                // Removing node makes later rounds see the reduced graph.
                mutator.removeNode(node);
            }
            
            mutator.processPending();
            queue.reset();
            {
                ElementCursor edges = collectedEdges.newCursor();
                for (; edges.hasNext(); edges.next()) {
                    Edge edge;
                    // After processPending, each collected edge still in the graph is taken out.
                    // Added edges are removed for good, and original ones are unlinked so they can
                    // be put back once the path is found.
                    if ((edge = edges.currentEdge()).getOwner() != null) {
                        if (isAdded.getBoolean(edge))
                            this.graph.removeEdge(edge);
                        else
                            this.graph.unlinkEdge(edge);
                    }
                }
            }
            
            {
            	// The start choice below reads path.get(1), so the path needs at least two edges.
            	NodeSet path = GraphTraversal.longestPathEdges(this.graph);
                order = new NodeList();
                Edge first = (Edge) path.get(0), second = (Edge) path.get(1);
                // The start is the end of the first edge that the second edge does not share. For
                // example, edges (a,b) then (b,c) give a, and the walk then adds b and then c.
                DualChainGraph current = ((first.getSource() == second.getSource() || first
                        .getSource() == second.getTarget()) ? first.getTarget()
                        : first.getSource());
                order.add(current);
                ElementCursor pathEdges = path.newCursor();
                for (; pathEdges.hasNext(); pathEdges.next()) {
                    current = pathEdges.currentEdge().getOpposite(current);
                    order.add(current);
                }
            }
            
            {
                ElementCursor edges = collectedEdges.newCursor();
                for (; edges.hasNext(); edges.next()) {
                    // Only original edges that are out of the graph are put back; added edges stay
                    // removed.
                    if (!isAdded.getBoolean(edges
                            .currentEdge())
                            && (edges.currentEdge()).getOwner() == null) {
                        this.graph.addEdge(edges.currentEdge());
                    }
                }
            }
            
            this.graph.releaseNodeProperty(touched);
            this.graph.releaseEdgeProperty(isAdded);
            this.graph.releaseNodeProperty(stamps);
            placeRemaining(order);
        } else
            order = new NodeList(this.graph.nodeCursor());
        // The temporary edges are removed first added first; removeFirstEdge takes each off the set.
        while (!linkingEdges.isEmpty()) {
            Edge edge = linkingEdges.removeFirstEdge();
            graph.removeEdge(edge);
        }
        return order.newCursor();
    }
    
    /**
     * Does work only when the path missed some nodes. posTable maps each placed node to its cell
     * in order, and both NeighbourCounter instances treat a node with an entry as placed.
     */
    private void placeRemaining(NodeList order) {
        if (order.size() < graph.getNodeSize()) {
            ElementCursor posTable = graph.createNodeProperty();
            ChainNode step = order.firstNode();
            for (; step != null; step = step.getSuccessor()) {
                posTable.setValue((DualChainGraph) step.getValue(),step);
            }
            DialsSearch queue = new DialsSearch(
                    graph,
                    new NeighbourCounter(posTable),order.size(),
                    new NeighbourCounter(posTable));
            while (!queue.isEmpty()) {
                // pollLast takes the next node from the end of the queue, whose keys count placed
                // neighbours.
                DualChainGraph node = queue.pollLast();
                {
                    // insert next to the first already placed neighbour
                    ElementCursor neighbours = node.iterateNeighbours();
                    for (; neighbours.hasNext(); neighbours.next()) {
                        if (posTable.getValue(neighbours.currentNode()) != null) {
                            ChainNode pos = (ChainNode) posTable.getValue(neighbours.currentNode());
                            ChainNode placed = null;
                            // If node is also adjacent to the node before its placed neighbour, it
                            // goes between the two; otherwise it goes after the neighbour.
                            DualChainGraph before = (DualChainGraph) order.previousNode(pos).getValue();
                            if (node.findEdge(before) != null)
                                placed = order.insertBefore(node, pos);
                            else
                                placed = order.insertAfter(node, pos);
                            // Recording the new cell lets later nodes attach next to this one.
                            posTable.setValue(node, placed);
                            break;
                        }
                    }
                }
                {
                    ElementCursor neighbours = node.iterateNeighbours();
                    for (; neighbours.hasNext(); neighbours.next()) {
                        DualChainGraph neighbour = neighbours.currentNode();
                        // Unplaced neighbours have just gained a placed neighbour, so their keys
                        // are updated.
                        if (posTable.getValue(neighbour) == null)
                            queue.decreaseKey(neighbour);
                    }
                }
            }
            graph.releaseNodeProperty(posTable);
            queue.reset();
        }
    }
    
    /**
     * Returns the largest totalCount over all nodes, or 0 for an empty graph.
     */
    private static int maxDegree(Graph graph) {
        int max = 0;
        for (ElementCursor nodes = graph.nodeCursor(); nodes.hasNext(); nodes
                .next())
            max = Math.max(max, nodes.currentNode().totalCount());
        return max;
    }
    
    /**
     * Supplies keys for placeRemaining. getInt counts the neighbours that already have an entry in
     * visited, and getBoolean is true for a node without one.
     */
    final class NeighbourCounter extends AbstractCursor {
        private ElementCursor visited;
        
        @Override
        public final int getInt(Object node) {
            int count = 0;
            ElementCursor neighbours = ((DualChainGraph) node).iterateNeighbours();
            for (; neighbours.hasNext(); neighbours.next()) {
                if (visited.getValue(neighbours.currentNode()) != null)
                    count++;
            }
            return count;
        }
        
        @Override
        public final boolean getBoolean(Object node) {
            return visited.getValue(node) == null;
        }
        
        NeighbourCounter(ElementCursor visitedTab) {
            super();
            visited = visitedTab;
        }
    }
    
    /**
     * Supplies keys for elimination: a node's totalCount.
     */
    static final class DegreeWeight extends AbstractCursor {
        
        @Override
        public final int getInt(Object node) {
            return ((DualChainGraph) node).totalCount();
        }
    }
}
