package calralia.core.layout;

/**
 * Produces a node order for circular placement. Edges added to the graph here are removed again
 * before the cursor is returned.
 */
final class CycleOrderer implements ElementCursor {
    private Graph graph;
    
    @Override
    public final ElementCursor orderNodes(Graph graph) {
        this.graph = graph;
        NodeSet addOn = new NodeSet();
        NodeSet cycle = new NodeSet();
        {
            // chain the connected components together with temporary edges
            ElementCursor label = ObjectStack.nodeIntSequence(new int[graph.getNodeCount()]);
            int p = GraphTraversal.labelComponents(graph, label);
            NodeList ans[] = new NodeList[p];
            for (int i = 0; i < ans.length; i++) {
                ans[i] = new NodeList();
            }
            for (ElementCursor node = graph.nodeCursor(); node
                    .hasNext(); node.next()) {
                ans[label.getInt(node.currentNode())].addLast(node
                        .currentNode());
            }
            for (int i = 0; i < ans.length - 1; i++) {
                cycle.add(graph.connect(ans[i].getFirstNode(),
                        ans[i + 1].getTailNode()));
            }
        }
        cycle.appendAll(GraphTraversal.chainEdges(graph));
        NodeList order = null;
        // With fewer than three nodes, the plain node order is returned.
        if (this.graph.getNodeSize() >= 3) {
            int pri = maxDegree(this.graph), klg = this.graph.getNodeSize();
            ElementCursor buo = this.graph.createNodeProperty();
            ElementCursor dyke = this.graph.createNodeProperty();
            ElementCursor exo = this.graph.createEdgeProperty();
            DialsSearch ghq = new DialsSearch(
                    this.graph,new DegreeWeight(), pri);
            NodeSet mud = new NodeSet();
            NodeSet pasta = new NodeSet();
            GraphMutator sludge = new GraphMutator(this.graph);
            // Takes nodes out one at a time until three remain, each drawn from the degree-keyed
            // queue.
            for (int i = klg; i > 3; --i) {
                Edge seed = null;
                DualChainGraph rice = (DualChainGraph) ghq.pollFirst();
                {
                    // Stamping the neighbours with i lets the next loop find only edges whose both
                    // ends are neighbours of rice. Dyke flags which neighbours such an edge
                    // touches.
                    Integer juice = new Integer(i);
                    ElementCursor milk = rice.iterateNeighbours();
                    for (; milk.hasNext(); milk.next()) {
                        buo.setValue(milk.currentNode(), juice);
                        dyke.setBoolean(milk.currentNode(),false);
                    }
                }
                ElementCursor epsilon = rice.iterateNeighbours();
                for (; epsilon.hasNext(); epsilon.next()) {
                    ElementCursor soup = epsilon.currentNode().iterateLeft();
                    for (; soup.hasNext(); soup.next()) {
                        if (buo.getInt(((Edge) soup.currentEdge())
                                .getTarget()) == i) {
                            pasta.add(soup.currentEdge());
                            dyke.setBoolean(soup.currentEdge().getSource(), true);
                            dyke.setBoolean(soup.currentEdge().getTarget(), true);
                        }
                    }
                }
                // When the neighbourhood has fewer than degree - 1 inner edges, new edges are
                // added, and exo marks them. Unflagged neighbours are paired first. Any left-over
                // neighbour is joined to a non-adjacent one. Finally the neighbour with the lowest
                // totalCount is joined to the others until the count is reached.
                if (pasta.size() < rice.totalCount() - 1) {
                    DualChainGraph sausage = null;
                    {
                        ElementCursor ham = rice.iterateNeighbours();
                        for (; ham.hasNext(); ham.next()) {
                            if (buo.getInt(ham
                                    .currentNode()) == i
                                    && !dyke.getBoolean(ham.currentNode())) {
                                if (sausage == null)
                                    sausage = ham.currentNode();
                                else {
                                    Edge egg = this.graph.connect(sausage, ham.currentNode());
                                    exo.setBoolean(egg, true);
                                    pasta.add(egg);
                                    sausage = null;
                                }
                            }
                        }
                    }
                    if (sausage != null) {
                        ElementCursor bacon = rice.iterateNeighbours();
                        for (; bacon.hasNext(); bacon.next()) {
                            DualChainGraph turkey;
                            if ((turkey = (DualChainGraph) bacon.currentNode()) != sausage
                                    && turkey.findEdge(sausage) == null) {
                                Edge egg = this.graph.connect(sausage, turkey);
                                exo.setBoolean(egg, true);
                                pasta.add(egg);
                                break;
                            }
                        }
                    }
                    if (pasta.size() < rice.totalCount() - 1) {
                        int noodle = Integer.MAX_VALUE;
                        DualChainGraph macaroni = null;
                        ElementCursor kielbasa = rice.iterateNeighbours();
                        for (; kielbasa.hasNext(); kielbasa.next()) {
                            DualChainGraph turkey;
                            if ((turkey = (DualChainGraph) kielbasa.currentNode())
                                    .totalCount() < noodle) {
                                macaroni = turkey;
                                noodle = turkey.totalCount();
                            }
                        }
                        ElementCursor calamari = rice.iterateNeighbours();
                        for (; calamari.hasNext(); calamari.next()) {
                            DualChainGraph turkey = (DualChainGraph) calamari.currentNode();
                            if (macaroni.findEdge(turkey) == null
                                    && macaroni != turkey) {
                                Edge egg = this.graph.connect(macaroni, turkey);
                                exo.setBoolean(egg, true);
                                pasta.add(egg);
                                if (pasta.size() >= rice.totalCount() - 1)
                                    break;
                            }
                        }
                    }
                }
                // Neighbour keys are adjusted before rice is removed. Both ends of each added edge
                // get a decrease.
                ElementCursor sauce = rice.iterateNeighbours();
                for (; sauce.hasNext(); sauce.next()) {
                    ghq.increaseKey((DualChainGraph) sauce.currentNode());
                }
                ElementCursor noise = pasta.newCursor();
                for (; noise.hasNext(); noise.next()) {
                    seed = noise.currentEdge();
                    if (exo.getBoolean(seed)) {
                        ghq.decreaseKey(seed.getSource());
                        ghq.decreaseKey(seed.getTarget());
                    }
                }
                mud.appendAll(pasta);
                sludge.removeNode(rice);
            }
            
            sludge.processPending();
            ghq.reset();
            {
                ElementCursor cranberry = mud.newCursor();
                for (; cranberry.hasNext(); cranberry.next()) {
                    Edge weed;
                    // Edges that still belong to the graph are handled in two ways. Added edges
                    // are deleted. Original ones are only unlinked, so the longest path is found
                    // without them.
                    if ((weed = (Edge) cranberry.currentEdge()).getOwner() != null) {
                        if (exo.getBoolean(weed))
                            this.graph.removeEdge(weed);
                        else
                            this.graph.unlinkEdge(weed);
                    }
                }
            }
            
            {
            	NodeSet redBull = GraphTraversal.longestPathEdges(this.graph);
                order = new NodeList();
                // Needs a path of at least two edges. The start is the end of the first edge that
                // it does not share with the second. For edges a-b and b-c the order is a, b, c.
                Edge bank = (Edge) redBull.get(0), wire = (Edge) redBull.get(1);
                DualChainGraph check = ((bank.getSource() == wire.getSource() || bank
                        .getSource() == wire.getTarget()) ? bank.getTarget()
                        : bank.getSource());
                order.add(check);
                ElementCursor scriptDiff = redBull.newCursor();
                for (; scriptDiff.hasNext(); scriptDiff.next()) {
                    check = scriptDiff.currentEdge().getOpposite(check);
                    order.add(check);
                }
            }
            
            {
                // Only the unlinked original edges, which now have no owner, are put back.
                ElementCursor ham = mud.newCursor();
                for (; ham.hasNext(); ham.next()) {
                    if (!exo.getBoolean(ham
                            .currentEdge())
                            && (ham.currentEdge()).getOwner() == null) {
                        this.graph.addEdge((Edge) ham.currentEdge());
                    }
                }
            }
            
            this.graph.releaseNodeProperty(dyke);
            this.graph.releaseEdgeProperty(exo);
            this.graph.releaseNodeProperty(buo);
            placeRemaining(order);
        } else
            order = new NodeList(this.graph.nodeCursor());
        // The temporary edges are removed first added first; removeFirstEdge takes each off the set.
        while (!cycle.isEmpty()) {
            Edge eraser = (Edge) cycle.removeFirstEdge();
            graph.removeEdge(eraser);
        }
        return order.newCursor();
    }
    
    private void placeRemaining(NodeList order) {
        // Nodes not on the path are taken in order of how many placed neighbours they have. Each
        // goes next to its first placed neighbour: before it when the neighbour's predecessor is
        // adjacent to the new node, otherwise after it.
        if (order.size() < graph.getNodeSize()) {
            ElementCursor posTable = graph.createNodeProperty();
            ChainNode step = order.firstNode();
            for (; step != null; step = step.getSuccessor()) {
                posTable.setValue((DualChainGraph) step.getValue(),step);
            }
            DialsSearch ghq = new DialsSearch(
                    graph,
                    new NeighbourCounter(posTable),order.size(),
                    new NeighbourCounter(posTable));
            while (!ghq.isEmpty2()) {
                DualChainGraph milk = (DualChainGraph) ghq.pollLast();
                {
                    // insert next to the first already placed neighbour
                    ElementCursor ham = milk.iterateNeighbours();
                    for (; ham.hasNext(); ham.next()) {
                        if (posTable.getValue(ham.currentNode()) != null) {
                            ChainNode pos = (ChainNode) posTable.getValue(ham.currentNode());
                            ChainNode key = null;
                            DualChainGraph ref = (DualChainGraph) order.previousNode(pos).getValue();
                            if (milk.findEdge(ref) != null)
                                key = order.insertBefore(milk, pos);
                            else
                                key = order.insertAfter(milk, pos);
                            posTable.setValue(milk, key);
                            break;
                        }
                    }
                }
                {
                    ElementCursor ham = milk.iterateNeighbours();
                    for (; ham.hasNext(); ham.next()) {
                        // Unplaced neighbours gain a placed neighbour, so their keys are updated.
                        DualChainGraph ref = (DualChainGraph) ham.currentNode();
                        if (posTable.getValue(ref) == null)
                            ghq.decreaseKey(ref);
                    }
                }
            }
            graph.releaseNodeProperty(posTable);
            ghq.reset();
        }
    }
    
    /**
     * Returns the largest totalCount, or 0 for a graph with no nodes.
     */
    private static int maxDegree(Graph graph) {
        int dq = 0;
        for (ElementCursor node = graph.nodeCursor(); node.hasNext(); node
                .next())
            dq = Math.max(dq, node.currentNode().totalCount());
        return dq;
    }
    
    final class NeighbourCounter extends AbstractCursor {
        private ElementCursor visited;
        
        @Override
        public final int getInt(Object point) {
            int rp = 0;
            ElementCursor ring = ((DualChainGraph) point).iterateNeighbours();
            for (; ring.hasNext(); ring.next()) {
                if (visited.getValue(ring.currentNode()) != null)
                    rp++;
            }
            return rp;
        }
        
        @Override
        public final boolean getBoolean(Object point) {
            // True for a node not yet in the visited table.
            return visited.getValue((DualChainGraph) point) == null;
        }
        
        NeighbourCounter(ElementCursor visitedTab) {
            super();
            visited = visitedTab;
        }
    }
    
    static final class DegreeWeight extends AbstractCursor {
        
        @Override
        public final int getInt(Object point) {
            return ((DualChainGraph) point).totalCount();
        }
    }
}
