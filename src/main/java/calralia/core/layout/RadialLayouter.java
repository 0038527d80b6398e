/*
 * Lays out a graph radially. Nodes are grouped into clusters built from biconnected blocks, each
 * cluster is laid out on its own with a CircularLayout, and the cluster nodes are arranged with a
 * BalancedPlacer. renderModel computes the blocks, gives hubs and leaf ends singleton clusters,
 * joins cluster nodes wherever original edges cross between clusters, and sizes each cluster node
 * from its inner layout. Angles derived from the original edge endpoints are stored per cluster
 * edge and per cluster node, then used to sort and rotate children. Member centres stay relative
 * to their cluster until the final loop adds the cluster centre.
 */
package calralia.core.layout;

import java.util.Comparator;
import java.util.Hashtable;

import calralia.Rect;

public final class RadialLayouter extends AbstractRenderer {
    /**
     * The model being laid out. assignAngles, rotateSubtree and the final loop of renderModel read
     * and write member centres through it.
     */
    private ShapeModel graph;
    /**
     * Lays out the members of one cluster at a time.
     */
    private CircularLayout ordering = new CircularLayout();
    /**
     * Arranges the cluster nodes. renderModel sets its angleMap and balanced flag before calling
     * it.
     */
    private BalancedPlacer angularPlacer = new BalancedPlacer();
    
    @Override
    public final void renderModel(ShapeModel graph) {
        // Graphs with fewer than two nodes are returned untouched.
        if (graph.getNodeCount() < 2)
            return;
        this.graph = graph;
        AbstractRenderer.Traverser.applyStyles(this.graph,true);
        {
            // reset the end offsets of every edge
            Point2D offset = new Point2D(0, 0);
            for (ElementCursor eScan = this.graph.edgeCursor(); eScan.hasNext(); eScan.next()) {
                Edge link = eScan.currentEdge();
                this.graph.setStartOffset(link, offset);
                this.graph.setEndOffset(link, offset);
            }
        }
        
        // Block analysis runs on groups.graph. createNode, connect and nodeCursor on groups itself
        // deal with cluster nodes.
        ClusterGrouper groups = new ClusterGrouper(this.graph);
        
        ElementCursor isHub = groups.graph.createNodeProperty();
        ElementCursor edgeOrder = ObjectStack.edgeIntSequence(new int[groups.graph.getEdgeCount()]);
        // countBiconnected fills edgeOrder with a number per edge and flags nodes in isHub.
        // groupByComponent then splits the edges into blockCount sets by that number.
        int blockCount = GraphTraversal.countBiconnected(groups.graph, edgeOrder, isHub);
        NodeSet[] blocks = GraphTraversal.groupByComponent(groups.graph, edgeOrder, blockCount);
        ElementCursor edgeOwner = groups.graph.createEdgeProperty();
        ElementCursor nodeOwner = groups.graph.createNodeProperty();
        for (int i = 0; i < blocks.length; i++) {
            NodeSet block = blocks[i];
            for (ElementCursor eScan = block.newCursor(); eScan.hasNext(); eScan.next()) {
                edgeOwner.setValue(eScan.currentEdge(), block);
            }
        }
        NodeSet largestBlock = null;
        {
            int index;
            int max = -1;
            NodeSet largest;
            // The strict comparison keeps the first of several equally large blocks. With no
            // blocks, largestBlock stays null.
            for (index = 0, largest = null; index < blocks.length; index++) {
                if (blocks[index].size() > max) {
                    largest = blocks[index];
                    max = blocks[index].size();
                }
            }
            largestBlock = largest;
        }
        groups.propagateCluster(largestBlock, isHub, edgeOwner, new Hashtable(), nodeOwner);
        
        // one cluster node per block with more than one edge
        Hashtable clusterNodes = new Hashtable();
        for (int i = 0; i < blocks.length; i++) {
            NodeSet block = blocks[i];
            // A block with a single edge gets no cluster node here; its leaf ends are handled
            // below.
            if (block.size() > 1) {
                clusterNodes.put(block, groups.createNode());
            }
        }
        
        for (ElementCursor scan = groups.graph.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph node = scan.currentNode();
            // A hub left without an owning block gets a one-member cluster. That cluster is keyed
            // in clusterNodes by the node itself, so clusterNodes mixes block keys and node keys.
            if (isHub.getBoolean(node) && nodeOwner.getValue(node) == null) {
                NodeList members;
                DualChainGraph clusterNode = groups.createNode();
                clusterNodes.put(node, clusterNode);
                members = new NodeList();
                members.add(node);
                groups.setNodeCluster(clusterNode, members);
            }
        }
        
        DualChainGraph ends[] = new DualChainGraph[2];
        for (int i = 0; i < blocks.length; i++) {
            NodeSet block = blocks[i];
            // In a one-edge block, each end with totalCount 1 gets its own singleton cluster,
            // keyed by the node.
            if (block.size() == 1) {
                Edge link = block.getFirstEdge();
                ends[0] = link.getSource();
                ends[1] = link.getTarget();
                for (int j = 0; j < 2; j++) {
                    DualChainGraph end;
                    NodeList members;
                    if ((end = ends[j]).totalCount() == 1) {
                        DualChainGraph clusterNode = groups.createNode();
                        clusterNodes.put(end, clusterNode);
                        members = new NodeList();
                        members.add(end);
                        groups.setNodeCluster(clusterNode, members);
                    }
                }
            }
        }
        
        // connect the cluster nodes
        for (ElementCursor scan = groups.graph.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph node = scan.currentNode();
            DualChainGraph cluster = null;
            // For an owned node, each incident edge from another block links this block's cluster
            // to a neighbour cluster. That neighbour is looked up first by the edge's block, then
            // by the far end's owning block, and then by the far end's own singleton key.
            if (nodeOwner.getValue(node) != null) {
                NodeSet block = (NodeSet) nodeOwner.getValue(node);
                cluster = (DualChainGraph) clusterNodes.get(block);
                ElementCursor eScan = node.iterateAll();
                while (eScan.hasNext()) {
                    Edge link = eScan.currentEdge();
                    if (edgeOwner.getValue(link) != block) {
                        NodeSet oppositeBlock;
                        NodeSet edgeSet;
                        DualChainGraph neighbour = (DualChainGraph) clusterNodes.get(edgeOwner.getValue(link));
                        if (neighbour == null) {
                            DualChainGraph opposite = link.getOpposite(node);
                            if ((oppositeBlock = (NodeSet) nodeOwner.getValue(opposite)) != null)
                                neighbour = (DualChainGraph) clusterNodes.get(oppositeBlock);
                            else
                                neighbour = (DualChainGraph) clusterNodes.get(opposite);
                        }
                        Edge clusterEdge;
                        // There is one cluster edge per pair of cluster nodes. Further original
                        // edges between the same pair are added to its edge set.
                        if ((clusterEdge = cluster.findEdge(neighbour)) == null) {
                            clusterEdge = groups.connect(cluster, neighbour);
                            edgeSet = new NodeSet();
                        } else
                            edgeSet = groups.getEdgeCluster(clusterEdge);
                        edgeSet.add(link);
                        groups.setEdgeCluster(clusterEdge, edgeSet);
                    }
                    eScan.next();
                }
            } else if (isHub.getBoolean(node)) {
                cluster = (DualChainGraph) clusterNodes.get(node);
                ElementCursor eScan = node.iterateAll();
                while (eScan.hasNext()) {
                    Edge link = eScan.currentEdge();
                    DualChainGraph neighbour = (DualChainGraph) clusterNodes.get(link.getOpposite(node));
                    if (neighbour != null && cluster.findEdge(neighbour) == null) {
                        Edge clusterEdge = groups.connect(cluster, neighbour);
                        NodeSet edgeSet = new NodeSet();
                        edgeSet.add(link);
                        groups.setEdgeCluster(clusterEdge, edgeSet);
                    }
                    eScan.next();
                }
            }
        }
        
        // Covers a graph of exactly two nodes joined by one edge. If both ends have singleton
        // clusters that are not yet linked, they are joined through that edge.
        if (groups.graph.getNodeSize() == 2 && groups.graph.getEdgeSize() == 1) {
            Edge stranded = groups.graph.edgeCursor().currentEdge();
            DualChainGraph sourceCluster = (DualChainGraph) clusterNodes.get(stranded.getSource());
            DualChainGraph targetCluster = (DualChainGraph) clusterNodes.get(stranded.getTarget());
            if (targetCluster != null && sourceCluster != null && targetCluster.findEdge(sourceCluster) == null) {
                Edge clusterEdge = groups.connect(sourceCluster, targetCluster);
                NodeSet edgeSet = new NodeSet();
                edgeSet.add(stranded);
                groups.setEdgeCluster(clusterEdge, edgeSet);
            }
        }
        
        // Marker is indexed by getIndex, so every index must be below getNodeSize. A node is
        // added to at most one block's cluster. A hub goes only into the block that nodeOwner
        // assigned it.
        int marker[] = new int[groups.graph.getNodeSize()];
        for (int i = 0; i < blocks.length; i++) {
            NodeSet block = blocks[i];
            DualChainGraph clusterNode;
            if ((clusterNode = (DualChainGraph) clusterNodes.get(block)) != null) {
                NodeList members;
                if ((members = groups.getNodeCluster(clusterNode)) == null) {
                    members = new NodeList();
                    groups.setNodeCluster(clusterNode, members);
                }
                ElementCursor edges = block.newCursor();
                while (edges.hasNext()) {
                    Edge edge = edges.currentEdge();
                    // Both ends pass the same test. Because blocks are visited in array order, a
                    // non-hub node shared by several blocks joins the earliest one.
                    DualChainGraph end = edge.getSource();
                    if (marker[end.getIndex()] != 1) {
                        if (!isHub.getBoolean(end)
                                || nodeOwner.getValue(end) == block) {
                            marker[end.getIndex()] = 1;
                            members.add(end);
                        }
                    }
                    end = edge.getTarget();
                    if (marker[end.getIndex()] != 1) {
                        if (!isHub.getBoolean(end)
                                || nodeOwner.getValue(end) == block) {
                            marker[end.getIndex()] = 1;
                            members.add(end);
                        }
                    }
                    edges.next();
                }
            }
        }
        
        // Nothing reads these properties after this point, so they are released before
        // computeClusters.
        groups.graph.releaseEdgeProperty(edgeOwner);
        groups.graph.releaseNodeProperty(nodeOwner);
        groups.graph.releaseNodeProperty(isHub);
        groups.computeClusters();
        
        // lay out each cluster on its own and size its cluster node
        GraphMutator mutator = new GraphMutator(this.graph);
        // Each cluster's inner edges are restored on their own, so ordering lays out only that
        // cluster and the bounds it leaves give the cluster node's size.
        mutator.clearNodes();
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph clusterNode = scan.currentNode();
            NodeList members;
            if ((members = groups.getNodeCluster(clusterNode)).size() > 1) {
                NodeSet innerEdges = (NodeSet) groups.clusterEdgeSets.getValue(clusterNode);
                GraphMutator.restoreEdges(this.graph, innerEdges.newCursor());
                ordering.renderModel(this.graph);
                Rect box = this.graph.getBounds();
                groups.setSize(clusterNode, box.width, box.height);
            } else if (members.size() == 1) {
                DualChainGraph member = members.getFirstNode();
                Coordinate size = this.graph.getSize(member);
                groups.setSize(clusterNode, size.getX(), size.getY());
                this.graph.setCenter(member, 0, 0);
            } else
                groups.setSize(clusterNode, 1, 1);
            
            GraphMutator.removeDanglingNodes(this.graph, this.graph.edgeCursor());
        }
        mutator.processPending();
        
        // The cluster node with the most members becomes the root that collectFrom starts from.
        DualChainGraph root = findBusiestNode(groups);
        GraphTraversal.collectFrom(groups, root);
        ElementCursor angleMap = groups.createNodeProperty();
        ElementCursor viewMap = groups.createEdgeProperty();
        // The order matters. Angles are assigned first, then each node's left edges are sorted by
        // viewMap, then the root's children are turned toward the widest gap. Only after that does
        // BalancedPlacer read viewMap.
        assignAngles(groups,viewMap,angleMap);
        sortEdges(groups,viewMap);
        spreadChildren(groups,root,viewMap);
        this.angularPlacer.angleMap = viewMap;
        angularPlacer.balanced = true;
        this.angularPlacer.renderModel(groups);
        // propagateAngles uses the cluster centres the placer produced, so it must follow it.
        propagateAngles(groups,root,angleMap);
        
        // Adding the cluster centre turns cluster-relative member coordinates into final ones.
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph clusterNode = scan.currentNode();
            Point2D clusterCenter = groups.getCenter(clusterNode);
            ElementCursor members = groups.getNodeCluster(clusterNode).newCursor();
            for (; members.hasNext(); members.next()) {
                DualChainGraph member = members.currentNode();
                this.graph.setCenter(member,
                        clusterCenter.getX() + this.graph.getCenterX(member),
                        clusterCenter.getY() + this.graph.getCenterY(member));
            }
        }
    }
    
    /**
     * Because of the strict comparison, the first cluster node with the most members wins. The
     * result is null when there are no cluster nodes.
     */
    private static DualChainGraph findBusiestNode(ClusterGrouper groups) {
        int maxSize = -1;
        DualChainGraph busiest = null;
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph node = scan.currentNode();
            if (groups.getNodeCluster(node).size() > maxSize) {
                busiest = node;
                maxSize = groups.getNodeCluster(node).size();
            }
        }
        return busiest;
    }
    
    /**
     * Orders each node's left edges by ascending angle, so later scans of iterateLeft see them in
     * that order.
     */
    private static void sortEdges(Graph graph, ElementCursor angleMap) {
        AngleComparator angleOrder = new AngleComparator(angleMap);
        for (ElementCursor scan = graph.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph node = scan.currentNode();
            node.sortLeft(angleOrder);
        }
    }
    
    /**
     * Cluster maps each original node's getIndex to the getIndex of its cluster node. It
     * is sized by graph.getNodeCount(), so node indices must stay below that.
     */
    private void assignAngles(ClusterGrouper groups, ElementCursor viewMap,ElementCursor angleMap) {
        int cluster[] = new int[graph.getNodeCount()];
        for (ElementCursor scan = groups.nodeCursor(); scan.hasNext(); scan.next()) {
            DualChainGraph clusterNode;
            ElementCursor members = groups
                    .getNodeCluster(clusterNode = scan.currentNode()).newCursor();
            for (; members.hasNext(); members.next()) {
                DualChainGraph member = members.currentNode();
                cluster[member.getIndex()] = clusterNode.getIndex();
            }
        }
        // The recursion that follows starts from the node findEndpoint returns, not from the
        // busiest cluster node.
        DualChainGraph root = GraphTraversal.findEndpoint(groups);
        assignSubtreeAngles(groups,root,cluster,viewMap,angleMap);
    }
    
    /**
     * Works only for clusters with more than one member. Example: child angles 40, 100 and 300
     * give gaps 40, 60 and 200, so gapMiddle is 200, and the closing gap 360 - 300 = 60 does not
     * beat 200. The angles then become 200, 260 and 100 and are re-sorted to 100, 200, 260.
     */
    private void spreadChildren(ClusterGrouper groups, DualChainGraph clusterNode,ElementCursor viewMap) {
        if (groups.getNodeCluster(clusterNode).size() > 1) {
            double last = 0;
            double widestGap = 0;
            double gapMiddle = 0;
            {
                // find the middle of the widest free angular gap
                ElementCursor edges = clusterNode.iterateLeft();
                for (; edges.hasNext(); edges.next()) {
                    Edge edge = edges.currentEdge();
                    double angle;
                    if ((angle = viewMap.getDouble(edge)) - last > widestGap) {
                        widestGap = angle - last;
                        gapMiddle = (last + angle) / 2;
                    }
                    last = angle;
                }
            }
            if (360 - last > widestGap) {
                gapMiddle = (last + 360) / 2;
            }
            rotateSubtree(groups,clusterNode,gapMiddle);
            {
                ElementCursor edges = clusterNode.iterateLeft();
                for (; edges.hasNext(); edges.next()) {
                    Edge edge = edges.currentEdge();
                    double angle = viewMap.getDouble(edge) - gapMiddle;
                    while (angle < 0)
                        angle += 360;
                    viewMap.setDouble(edge, angle);
                }
            }
            // Shifting by gapMiddle changes the order, so the edges are sorted again.
            clusterNode.sortLeft(new AngleComparator(viewMap));
        }
    }
    
    private void assignSubtreeAngles(ClusterGrouper groups, DualChainGraph clusterNode, int[] cluster, ElementCursor viewMap, ElementCursor angleMap) {
        int clusterIndex = clusterNode.getIndex();
        double angle = angleMap.getDouble(clusterNode);
        ElementCursor edges = clusterNode.iterateLeft();
        for (; edges.hasNext(); edges.next()) {
            Edge edge = edges.currentEdge();
            NodeSet originals = groups.getEdgeCluster(edge);
            // The sums collect the centres of the ends inside this cluster and outside it over all
            // original edges behind the cluster edge.
            double sx = 0, sy = 0, tx = 0, ty = 0;
            {
                ElementCursor originalCursor = originals.newCursor();
                for (; originalCursor.hasNext(); originalCursor.next()) {
                    Edge original = originalCursor.currentEdge();
                    DualChainGraph inside, outside;
                    // Inside is the end of the original edge that lies in this cluster node's cluster,
                    // and outside is the other end.
                    if (cluster[original.getSource().getIndex()] == clusterIndex) {
                        inside = original.getSource();
                        outside = original.getTarget();
                    } else {
                        inside = original.getTarget();
                        outside = original.getSource();
                    }
                    // X is negated. For example, an inside end at (-1, 0) gives sx 1 and sy 0, an
                    // angle of 0; an inside end at (0, 1) gives 90.
                    sx -= graph.getCenterX(inside);
                    sy += graph.getCenterY(inside);
                    tx -= graph.getCenterX(outside);
                    ty += graph.getCenterY(outside);
                }
            }
            // A zero sum leaves the edge's viewMap entry unset.
            if (sx != 0 || sy != 0) {
                double insideAngle = Math.toDegrees(Math.atan2(sy, sx));
                // The angle is taken relative to this cluster node's stored angle and wrapped
                // upward. For example, 0 - 30 becomes 330.
                double edgeAngle = insideAngle - angle;
                while (edgeAngle < 0)
                    edgeAngle += 360;
                viewMap.setDouble(edge, edgeAngle);
            }
            if (tx != 0 || ty != 0) {
                double outsideAngle = Math.toDegrees(Math.atan2(ty, tx));
                if (outsideAngle < 0)
                    outsideAngle += 360;
                // The outside angle is stored on the child cluster node. The recursive call reads
                // it as that child's reference angle, and propagateAngles adds it to the child's
                // rotation.
                angleMap.setDouble(edge.getTarget(), outsideAngle);
            }
            assignSubtreeAngles(groups,edge.getTarget(),cluster,viewMap,angleMap);
        }
    }
    
    /**
     * Each child's members are rotated by the direction from the parent centre to the child
     * centre, plus the child's stored angle if it has one, before recursing into it.
     */
    private void propagateAngles(ClusterGrouper groups, DualChainGraph clusterNode, ElementCursor angleMap) {
        Point2D parentCenter = groups.getCenter(clusterNode);
        ElementCursor edges = clusterNode.iterateLeft();
        while (edges.hasNext()) {
            Edge edge = edges.currentEdge();
            DualChainGraph child = edge.getTarget();
            Point2D childCenter = groups.getCenter(child);
            double dx = childCenter.getX() - parentCenter.getX();
            double dy = childCenter.getY() - parentCenter.getY();
            double angle = Math.toDegrees(Math.atan2(dy, dx));
            if (angleMap.getValue(child) != null) {
                double storedAngle = angleMap.getDouble(child);
                angle += storedAngle;
            }
            rotateSubtree(groups,child,angle);
            propagateAngles(groups,child,angleMap);
            edges.next();
        }
    }
    
    /**
     * Rotates member centres about (0,0) by angle degrees. For example, (1, 0) turned by 90
     * degrees becomes (0, 1). Clusters with at most one member are left unchanged.
     */
    private void rotateSubtree(ClusterGrouper groups, DualChainGraph clusterNode, double angle) {
        angle = Math.toRadians(angle);
        NodeList members;
        if ((members = groups.getNodeCluster(clusterNode)).size() <= 1)
            return;
        ElementCursor memberCursor = members.newCursor();
        for (; memberCursor.hasNext(); memberCursor.next()) {
            DualChainGraph member = memberCursor.currentNode();
            double x = graph.getCenterX(member);
            double y = graph.getCenterY(member);
            double cos = Math.cos(angle), sin = Math.sin(angle);
            double newX = x * cos - sin * y;
            double newY = x * sin + cos * y;
            graph.setCenter(member,newX,newY);
        }
    }
    
    /**
     * Orders edges by ascending stored angle; equal angles compare as 0.
     */
    static final class AngleComparator implements Comparator {
        private ElementCursor angles;
        
        @Override
        public final int compare(Object one, Object other) {
            Edge left = (Edge) one, right = (Edge) other;
            double difference;
            if ((difference = angles.getDouble(left) - angles.getDouble(right)) > 0)
                return 1;
            else if (difference >= 0)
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
