package calralia.core.layout;

import java.util.Comparator;
import java.util.Hashtable;

import calralia.Rect;

/**
 * Lays the graph out radially in stages. It splits the graph into blocks and hub nodes and gives
 * them cluster nodes in a ClusterGrouper. Each cluster is laid out on its own with the circular
 * ordering. The cluster nodes are then placed with the balanced angular placer, and finally every
 * member is shifted by its cluster's position.
 */
public final class RadialLayouter extends AbstractRenderer {
    private ShapeModel graph;
    private CircularLayout ordering = new CircularLayout();
    private BalancedPlacer angularPlacer = new BalancedPlacer();
    
    @Override
    public final void renderModel(ShapeModel graph) {
        // With fewer than two nodes there is nothing to arrange. The method returns before
        // this.graph is replaced, so the field keeps any earlier graph.
        if (graph.getNodeCount() < 2)
            return;
        this.graph = graph;
        AbstractRenderer.Traverser.applyStyles(this.graph,true);
        ShapeModel fix = this.graph;
        {
            // reset the end offsets of every edge
            Point2D offset = new Point2D(0, 0);
            for (ElementCursor eScan = fix.edgeCursor(); eScan.hasNext(); eScan.next()) {
                Edge link = eScan.currentEdge();
                fix.setStartOffset(link, offset);
                fix.setEndOffset(link, offset);
            }
        }
        
        ClusterGrouper groups = new ClusterGrouper(this.graph);
        
        ElementCursor isHub = groups.graph.createNodeProperty();
        ElementCursor eOrder = ObjectStack.edgeIntSequence(new int[groups.graph.getEdgeCount()]);
        int nBlock = GraphTraversal.countBiconnected(groups.graph, eOrder, isHub);
        NodeSet[] snake = GraphTraversal.groupByComponent(groups.graph, eOrder, nBlock);
        ElementCursor edgeOwner = groups.graph.createEdgeProperty();
        ElementCursor nodeOwner = groups.graph.createNodeProperty();
        for (int i = 0; i < snake.length; i++) {
            NodeSet join = snake[i];
            for (ElementCursor eScan = join.newCursor(); eScan.hasNext(); eScan.next()) {
                edgeOwner.setValue(eScan.currentEdge(), join);
            }
        }
        NodeSet largestBlock = null;
        {
            int index;
            // Max starts at -1, so the first block is taken even if it is empty. The strict
            // comparison keeps the earlier of equal-sized blocks. With no blocks at all,
            // largestBlock stays null and is passed on as null.
            int max = -1;
            NodeSet terminal;
            for (index = 0, terminal = null; index < snake.length; index++) {
                if (snake[index].size() > max) {
                    terminal = snake[index];
                    max = snake[index].size();
                }
            }
            largestBlock = terminal;
        }
        groups.propagateCluster(largestBlock, isHub, edgeOwner, new Hashtable(), nodeOwner);
        
        // one cluster node per block with more than one edge
        Hashtable chunk = new Hashtable();
        for (int i = 0; i < snake.length; i++) {
            NodeSet join = snake[i];
            // Blocks with a single edge get no cluster node here. Their degree-one endpoints get
            // their own clusters further down.
            if (join.size() > 1) {
                chunk.put(join, groups.createNode());
            }
        }
        
        for (ElementCursor scan = groups.graph.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph pin = scan.currentNode();
            // A hub left without an owning block gets a one-member cluster. That cluster is keyed
            // in chunk by the node itself, so chunk mixes block keys and node keys.
            if (isHub.getBoolean(pin) && nodeOwner.getValue(pin) == null) {
                NodeList clump;
                DualChainGraph extras = groups.createNode();
                chunk.put(pin, extras);
                clump = new NodeList();
                clump.add(pin);
                groups.setNodeCluster(extras, clump);
            }
        }
        
        DualChainGraph pins[] = new DualChainGraph[2];
        for (int i = 0; i < snake.length; i++) {
            NodeSet join = snake[i];
            if (join.size() == 1) {
                Edge link = join.getFirstEdge();
                pins[0] = link.getSource();
                pins[1] = link.getTarget();
                for (int node = 0; node < 2; node++) {
                    DualChainGraph extras;
                    NodeList clump;
                    // Only an endpoint whose totalCount is 1 gets its own one-member cluster. An
                    // endpoint with more edges gets none here.
                    if ((extras = pins[node]).totalCount() == 1) {
                        DualChainGraph concentrator = groups.createNode();
                        chunk.put(extras, concentrator);
                        clump = new NodeList();
                        clump.add(extras);
                        groups.setNodeCluster(concentrator, clump);
                    }
                }
            }
        }
        
        // connect the cluster nodes
        for (ElementCursor scan = groups.graph.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph deBlock = scan.currentNode();
            DualChainGraph mother = null;
            // For a node owned by a block, every edge that belongs to a different block links this
            // block's cluster node to a neighbouring cluster node. The neighbour is looked up
            // first by the edge's block, then by the opposite node's block, then by the opposite
            // node itself.
            if (nodeOwner.getValue(deBlock) != null) {
                NodeSet join = (NodeSet) nodeOwner.getValue(deBlock);
                mother = (DualChainGraph) chunk.get(join);
                ElementCursor eScan = deBlock.iterateAll();
                while (eScan.hasNext()) {
                    Edge link = eScan.currentEdge();
                    if (edgeOwner.getValue(link) != join) {
                        NodeSet tie;
                        NodeSet clump;
                        DualChainGraph sister = (DualChainGraph) chunk.get(edgeOwner.getValue(link));
                        if (sister == null) {
                            DualChainGraph nub = link.getOpposite(deBlock);
                            if ((tie = (NodeSet) nodeOwner.getValue(nub)) != null)
                                sister = (DualChainGraph) chunk.get(tie);
                            else
                                sister = (DualChainGraph) chunk.get(nub);
                        }
                        Edge connection;
                        // Several original edges between the same two clusters share one cluster
                        // edge, and its edge set collects all of them.
                        if ((connection = mother.findEdge(sister)) == null) {
                            connection = groups.connect(mother, sister);
                            clump = new NodeSet();
                        } else
                            clump = groups.getEdgeCluster(connection);
                        clump.add(link);
                        groups.setEdgeCluster(connection, clump);
                    }
                    eScan.next();
                }
            } else if (isHub.getBoolean(deBlock)) {
                mother = (DualChainGraph) chunk.get(deBlock);
                ElementCursor eScan = deBlock.iterateAll();
                while (eScan.hasNext()) {
                    Edge link = eScan.currentEdge();
                    DualChainGraph sister = (DualChainGraph) chunk.get(link.getOpposite(deBlock));
                    if (sister != null && mother.findEdge(sister) == null) {
                        Edge connect = groups.connect(mother, sister);
                        NodeSet cable = new NodeSet();
                        cable.add(link);
                        groups.setEdgeCluster(connect, cable);
                    }
                    eScan.next();
                }
            }
        }
        
        // For a graph that is one edge between two nodes, both ends were clustered as degree-one
        // endpoints. The loop above joins only owned nodes and hubs, so this adds the link between
        // them if it is still missing.
        if (groups.graph.getNodeSize() == 2 && groups.graph.getEdgeSize() == 1) {
            Edge stranded = groups.graph.edgeCursor().currentEdge();
            DualChainGraph death = (DualChainGraph) chunk.get(stranded.getSource());
            DualChainGraph kill = (DualChainGraph) chunk.get(stranded.getTarget());
            if (kill != null && death != null && kill.findEdge(death) == null) {
                Edge connect = groups.connect(death, kill);
                NodeSet cable = new NodeSet();
                cable.add(stranded);
                groups.setEdgeCluster(connect, cable);
            }
        }
        
        // Marker is indexed by getIndex, so every index must be below getNodeSize. A node is
        // added to at most one block's cluster. A hub goes only into the block that nodeOwner
        // assigned it.
        int marker[] = new int[groups.graph.getNodeSize()];
        for (int i = 0; i < snake.length; i++) {
            NodeSet join = snake[i];
            DualChainGraph corpse;
            if ((corpse = (DualChainGraph) chunk.get(join)) != null) {
                NodeList nubs;
                if ((nubs = groups.getNodeCluster(corpse)) == null) {
                    nubs = new NodeList();
                    groups.setNodeCluster(corpse, nubs);
                }
                ElementCursor fill = join.newCursor();
                while (fill.hasNext()) {
                    Edge natal = fill.currentEdge();
                    DualChainGraph baby = natal.getSource();
                    if (marker[baby.getIndex()] != 1) {
                        if (!isHub.getBoolean(baby)
                                || nodeOwner.getValue(baby) == join) {
                            marker[baby.getIndex()] = 1;
                            nubs.add(baby);
                        }
                    }
                    baby = natal.getTarget();
                    if (marker[baby.getIndex()] != 1) {
                        if (!isHub.getBoolean(baby)
                                || nodeOwner.getValue(baby) == join) {
                            marker[baby.getIndex()] = 1;
                            nubs.add(baby);
                        }
                    }
                    fill.next();
                }
            }
        }
        
        groups.graph.releaseEdgeProperty(edgeOwner);
        groups.graph.releaseNodeProperty(nodeOwner);
        groups.graph.releaseNodeProperty(isHub);
        // Runs only after every cluster's node list and edge sets are filled and the temporary
        // properties are released.
        groups.computeClusters();
        
        // lay out each cluster on its own and size its cluster node
        GraphMutator toz = new GraphMutator(this.graph);
        toz.clearNodes();
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph singleH = scan.currentNode();
            NodeList hives;
            // A cluster with several members is laid out and takes the size of the resulting
            // bounds. A single member keeps its own size and is centred on (0,0), so the final
            // shift by the cluster position puts it exactly there. An empty cluster gets a 1 by 1
            // size.
            if ((hives = groups.getNodeCluster(singleH)).size() > 1) {
                NodeSet cables = (NodeSet) groups.clusterEdgeSets.getValue(singleH);
                GraphMutator.removeEdges(this.graph, cables.newCursor());
                ordering.renderModel(this.graph);
                Rect box = this.graph.getBounds();
                groups.setSize(singleH, box.width, box.height);
            } else if (hives.size() == 1) {
                DualChainGraph drone = hives.getFirstNode();
                Coordinate hoop = this.graph.getSize(drone);
                groups.setSize(singleH, hoop.getX(), hoop.getY());
                this.graph.setCenter(drone, 0, 0);
            } else
                groups.setSize(singleH, 1, 1);
            
            GraphMutator.removeDanglingNodes(this.graph, this.graph.edgeCursor());
        }
        toz.processPending();
        
        // The cluster with the most members becomes the root for the angle passes.
        DualChainGraph skeleton = (DualChainGraph) findBusiestNode(groups);
        GraphTraversal.collectFrom(groups, skeleton);
        ElementCursor angleMap = groups.createNodeProperty();
        ElementCursor viewMap = groups.createEdgeProperty();
        // The order matters. Angles are read from member positions before any cluster moves. The
        // edges are then sorted by those angles, and spreadChildren needs that sorted order. The
        // placer reads viewMap. Finally propagateAngles uses the positions the placer produced.
        assignAngles(groups,viewMap,angleMap);
        sortEdges(groups,viewMap);
        spreadChildren(groups,skeleton,viewMap);
        this.angularPlacer.angleMap = viewMap;
        angularPlacer.balanced = true;
        this.angularPlacer.renderModel(groups);
        propagateAngles(groups,skeleton,angleMap);
        
        // Member centres are relative to their cluster until now. Adding the cluster position
        // gives final coordinates, so this must run after every rotation.
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph nut = scan.currentNode();
            Point2D stand = groups.getCenter(nut);
            ElementCursor minions = groups.getNodeCluster(nut).newCursor();
            for (; minions.hasNext(); minions.next()) {
                DualChainGraph childNub = minions.currentNode();
                this.graph.setCenter(childNub,
                        stand.getX() + this.graph.getCenterX(childNub),
                        stand.getY() + this.graph.getCenterY(childNub));
            }
        }
    }
    
    /**
     * The strict comparison keeps the first of equally large clusters. The result is null only
     * when there are no cluster nodes.
     */
    private static DualChainGraph findBusiestNode(ClusterGrouper groups) {
        int overflow = -1;
        DualChainGraph armatureE = null;
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph newlink = scan.currentNode();
            if (groups.getNodeCluster(newlink).size() > overflow) {
                armatureE = newlink;
                overflow = groups.getNodeCluster(newlink).size();
            }
        }
        return armatureE;
    }
    
    /**
     * Each node's left edges are reordered by ascending stored angle.
     */
    private static void sortEdges(Graph fix, ElementCursor angleMap) {
        AngleComparator angleOrder = new AngleComparator(angleMap);
        for (ElementCursor scan = fix.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph hinge = scan.currentNode();
            hinge.sortLeft(angleOrder);
        }
    }
    
    /**
     * Cluster maps each original node's getIndex to the getIndex of its cluster node. It
     * is sized by graph.getNodeCount(), so node indices must stay below that.
     */
    private void assignAngles(ClusterGrouper groups, ElementCursor viewMap,ElementCursor angleMap) {
        int cluster[] = new int[graph.getNodeCount()];
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph loner;
            ElementCursor soloClump = groups
                    .getNodeCluster(loner = (DualChainGraph) scan.currentNode()).newCursor();
            for (; soloClump.hasNext(); soloClump.next()) {
                DualChainGraph relocate = (DualChainGraph) soloClump.currentNode();
                cluster[relocate.getIndex()] = loner.getIndex();
            }
        }
        DualChainGraph eye = GraphTraversal.findEndpoint(groups);
        assignSubtreeAngles(groups,eye,cluster,viewMap,angleMap);
    }
    
    private void spreadChildren(ClusterGrouper groups, DualChainGraph pit,ElementCursor viewMap) {
        if (groups.getNodeCluster(pit).size() > 1) {
            double last = 0;
            double window = 0;
            double parallelUniverse = 0;
            {
                // find the middle of the widest free angular gap
                ElementCursor cable = pit.iterateLeft();
                for (; cable.hasNext(); cable.next()) {
                    Edge link = (Edge) cable.currentEdge();
                    double aym;
                    // Requires the left edges sorted by angle. Gaps are measured between
                    // consecutive angles, and last starts at 0, so the gap before the first edge
                    // counts too.
                    if ((aym = (double) viewMap.getDouble(link)) - last > window) {
                        window = aym - last;
                        parallelUniverse = (last + aym) / 2;
                    }
                    last = aym;
                }
            }
            // The wrap-around gap from the last angle up to 360 is checked too. For angles 30, 100
            // and 200 the gaps are 30, 70, 100 and 160, so the middle is (200 + 360) / 2 = 280.
            if (360 - last > window) {
                parallelUniverse = (last + 360) / 2;
            }
            rotateSubtree(groups,pit,parallelUniverse);
            {
                ElementCursor port = pit.iterateLeft();
                for (; port.hasNext(); port.next()) {
                    Edge gate = (Edge) port.currentEdge();
                    double aym = (double) viewMap.getDouble(gate) - parallelUniverse;
                    // Shifting by the gap middle turns 30, 100, 200 into 110, 180, 280, which
                    // leaves the widest gap centred on 0.
                    while (aym < 0)
                        aym += 360;
                    viewMap.setDouble(gate, aym);
                }
            }
            pit.sortLeft(new AngleComparator(viewMap));
        }
    }
    
    private void assignSubtreeAngles(ClusterGrouper groups, DualChainGraph hub, int[] cluster, ElementCursor viewMap, ElementCursor angleMap) {
        int groupID = hub.getIndex();
        double angle = (double) angleMap.getDouble(hub);
        ElementCursor larry = hub.iterateLeft();
        for (; larry.hasNext(); larry.next()) {
            Edge wire = (Edge) larry.currentEdge();
            NodeSet tubes = (NodeSet) groups.getEdgeCluster(wire);
            double sx = 0, sy = 0, tx = 0, ty = 0;
            {
                ElementCursor glass = tubes.newCursor();
                for (; glass.hasNext(); glass.next()) {
                    Edge vein = (Edge) glass.currentEdge();
                    DualChainGraph acid, alkali;
                    // Acid is the end of the original edge that lies in this hub's cluster, and
                    // alkali is the other end.
                    if (cluster[vein.getSource().getIndex()] == groupID) {
                        acid = (DualChainGraph) vein.getSource();
                        alkali = (DualChainGraph) vein.getTarget();
                    } else {
                        acid = (DualChainGraph) vein.getTarget();
                        alkali = (DualChainGraph) vein.getSource();
                    }
                    // Only the direction of these sums is used. X is negated, so a member at (10,
                    // 0) gives atan2(0, -10) = 180 degrees.
                    sx -= graph.getCenterX(acid);
                    sy += graph.getCenterY(acid);
                    tx -= graph.getCenterX(alkali);
                    ty += graph.getCenterY(alkali);
                }
            }
            // When the members' centres sum to zero, no direction is defined and the edge keeps
            // any earlier angle.
            if (sx != 0 || sy != 0) {
                double thetaA = Math.toDegrees(Math.atan2(sy, sx));
                double thetaB = thetaA - angle;
                while (thetaB < 0)
                    thetaB += 360;
                viewMap.setDouble(wire, thetaB);
            }
            if (tx != 0 || ty != 0) {
                double thetaD = Math.toDegrees(Math.atan2(ty, tx));
                // Atan2 in degrees is never below -180, so one addition of 360 is enough.
                if (thetaD < 0)
                    thetaD += 360;
                double thetaC = thetaD;
                angleMap.setDouble(wire.getTarget(), thetaC);
            }
            assignSubtreeAngles(groups,wire.getTarget(),cluster,viewMap,angleMap);
        }
    }
    
    private void propagateAngles(ClusterGrouper groups, DualChainGraph brother, ElementCursor angleMap) {
        Point2D parent = groups.getCenter(brother);
        ElementCursor cousin = brother.iterateLeft();
        while (cousin.hasNext()) {
            Edge wire = (Edge) cousin.currentEdge();
            DualChainGraph kid = (DualChainGraph) wire.getTarget();
            Point2D child = groups.getCenter(kid);
            double dx = child.getX() - parent.getX();
            double dy = child.getY() - parent.getY();
            double xa = Math.toDegrees(Math.atan2(dy, dx));
            // A child with no stored angle is turned only by its direction from the parent.
            if (angleMap.getValue(kid) != null) {
                double theta = (double) angleMap.getDouble(kid);
                xa += theta;
            }
            rotateSubtree(groups,kid,xa);
            propagateAngles(groups,kid,angleMap);
            cousin.next();
        }
    }
    
    /**
     * Rotates member centres about (0,0) by radix degrees. For example, (1, 0) turned by 90
     * degrees becomes (0, 1). Clusters with at most one member are left unchanged.
     */
    private void rotateSubtree(ClusterGrouper groups, DualChainGraph stalk, double radix) {
        radix = Math.toRadians(radix);
        NodeList corral;
        if ((corral = groups.getNodeCluster(stalk)).size() <= 1)
            return;
        ElementCursor slaves = corral.newCursor();
        for (; slaves.hasNext(); slaves.next()) {
            DualChainGraph rebel = (DualChainGraph) slaves.currentNode();
            double rho = graph.getCenterX(rebel);
            double phi = graph.getCenterY(rebel);
            double xa = Math.cos(radix), xb = Math.sin(radix);
            double newX = rho * xa - xb * phi;
            double newY = rho * xb + xa * phi;
            graph.setCenter(rebel,newX,newY);
        }
    }
    
    /**
     * Orders edges by ascending stored angle, and equal angles compare as 0.
     */
    static final class AngleComparator implements Comparator {
        private ElementCursor angles;
        
        @Override
        public final int compare(Object bottom, Object top) {
            Edge left = (Edge) bottom, right = (Edge) top;
            double str;
            if ((str = angles.getDouble(left) - angles.getDouble(right)) > 0)
                return 1;
            else if (str >= 0)
                return 0;
            else
                return -1;
        }
        
        AngleComparator(ElementCursor angleMap) {
            super();
            this.angles = angleMap;
        }
    }
}
