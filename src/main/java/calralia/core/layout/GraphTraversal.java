package calralia.core.layout;

import java.util.Arrays;

/**
 * Depth first traversal of a graph and algorithms based on it.
 */
public class GraphTraversal {
    /**
     * Per call of traverseFrom: true once an edge has been handed to onEdge, so each edge is
     * reported exactly once even when both of its ends iterate it.
     */
    private ElementCursor markedEdges;
    private int time;                // current time
    private int finishCount;
    private boolean traverseAll;
    private boolean reverse = false;
    /**
     * null means unvisited, VISITING means the node's visit is in progress, and VISITED means it has
     * finished.
     */
    private ElementCursor nodeMarks;

    /**
     * Calls traverseFrom on each node in the graph that has not been previously visited.
     * Default to all.
     */
    public GraphTraversal() {
        // traverseAll is private and set only here, so every traversal of this class and its
        // subclasses covers all components.
        traverseAll = true;
    }

    /**
     * Selects the alternative edge iteration of each node.
     *
     * @param reverse is reverse or not
     */
    public final void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Starts at the node the cursor is on first; other components follow through traverseAll. An
     * empty graph does nothing and fires no hooks.
     */
    public void traverse(Graph graph) {
        if (graph.getNodeSize() == 0) return;
        traverseFrom(graph, graph.nodeCursor().currentNode());
    }

    /**
     * Discovery times restart at 1 on every call and stay unique across all trees of the call.
     * onStart fires only before the second and later trees, never before the given node, so a subclass must be
     * ready for the first tree from construction.
     */
    public final void traverseFrom(Graph graph, DualChainGraph node) {
        nodeMarks = graph.createNodeProperty();
        markedEdges = graph.createEdgeProperty();
        time = 0;
        finishCount = 0;
        visit(node);

        if (traverseAll) {
            ElementCursor cursor = graph.nodeCursor();
            while (cursor.hasNext()) {
                node = cursor.currentNode();
                if (nodeMarks.getValue(node) == null) {
                    onStart();
                    visit(node);
                }
                cursor.next();
            }
        }
        graph.releaseNodeProperty(nodeMarks);
        graph.releaseEdgeProperty(markedEdges);
    }

    private void visit(DualChainGraph node) {
        // The pre-increment makes the first discovery time 1.
        int preTime = ++time;
        nodeMarks.setValue(node, GeometryUtil.VISITING);
        onNodeEntered(node, preTime);

        ElementCursor cursor = (reverse ? node.iterateLeft() : node.iterateAll());
        while (cursor.hasNext()) {
            Edge e = cursor.currentEdge();
            // The edge is marked before recursing, so when the child iterates the edge back to its
            // parent it is already marked and is not reported again as a non-tree edge.
            if (!markedEdges.getBoolean(e)) {// not marked
                markedEdges.setBoolean(e, true);
                DualChainGraph other = e.getOpposite(node);
                // An unvisited node gives a tree edge; a node marked VISITING or VISITED gives a
                // non-tree edge.
                if (nodeMarks.getValue(other) == null) {
                    onEdge(e, other, true);
                    visit(other);
                    // This runs after other's whole subtree is done, so values computed for other are
                    // final here.
                    onTreeEdgeDone(e, other);
                } else {
                    onEdge(e, other, false);
                }
            }
            cursor.next();
        }
        finishCount++; // preFinish
        nodeMarks.setValue(node, GeometryUtil.VISITED);
    }

    /**
     * override this method to provoke behaviour on node entered
     *
     * @param node      the current node
     * @param preVisit  visit times
     */
    protected void onNodeEntered(DualChainGraph node, int preVisit) {
    }

    /**
     * override this method to provoke behaviour on edge visit
     *
     * @param edge    the current edge
     * @param next    the node on the other side of the edge
     * @param treeEdge is tree edge or not
     */
    protected void onEdge(Edge edge, DualChainGraph next, boolean treeEdge) {
    }

    /**
     * override this method to get something done when currentEdge visit has finished
     *
     * @param edge the current edge
     * @param next the node reached by the edge
     */
    protected void onTreeEdgeDone(Edge edge, DualChainGraph next) {
    }

    /**
     * override this method to begin from a new start node, call when traverseAll="true"
     */
    protected void onStart() {
    }

    /**
     * Calculate connected components. Connectivity is computed on a undirected
     * base for directed graphs. As an efficient side-effect the components
     * are counted.
     *
     * @param compLabel a map that associates each node with it's component label
     *                  <ul>
     *                  <li> out: node &rarr; component label
     *                  </ul>
     * @return the number of connected components
     */
    public static int labelComponents(Graph graph, ElementCursor compLabel) {
        // -1 means unlabelled. Every node is reset, so the map may hold stale values on entry.
        ElementCursor cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            compLabel.setInt(cursor.currentNode(), -1);
            cursor.next();
        }

        int componentCount = 0;
        // Each node is labelled before it is pushed and is pushed at most once, so the node count
        // bounds the stack.
        ObjectStack stack = new ObjectStack(graph.getNodeCount());
        cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph node = cursor.currentNode();
            if (compLabel.getInt(node) == -1) {
                int label = componentCount++;
                stack.push(node);
                compLabel.setInt(node, label);
                while (!stack.isEmpty()) {
                    node = (DualChainGraph) stack.pop();
                    // The outgoing chain (targets) and then the incoming chain (sources) are
                    // followed, so edge direction is ignored. Labels run from 0 to the returned
                    // count minus one; an empty graph returns 0.
                    Edge e = node.leftHead();
                    while (e != null) {
                        DualChainGraph neighbour = e.getTarget();
                        if (compLabel.getInt(neighbour) == -1) {
                            compLabel.setInt(neighbour, label);
                            stack.push(neighbour);
                        }
                        e = e.nextInSourceChain();
                    }
                    e = node.rightHead();
                    while (e != null) {
                        DualChainGraph neighbour = e.getSource();
                        if (compLabel.getInt(neighbour) == -1) {
                            compLabel.setInt(neighbour, label);
                            stack.push(neighbour);
                        }
                        e = e.nextInTargetChain();
                    }
                }
            }
            cursor.next();
        }
        return componentCount;
    }

    /**
     * Counts the biconnected components and labels each edge with the
     * component it belongs to. Nodes that separate components are marked.
     *
     * @param edgeComp  output: edge &rarr; biconnected component label
     * @param articulations the articulations
     * @return biconnected component count
     */
    public static int countBiconnected(Graph graph, ElementCursor edgeComp,
                                       ElementCursor articulations) {
        BridgeFinder finder;
        finder = new BridgeFinder(edgeComp, articulations);
        finder.traverse(graph);
        return finder.count;
    }

    /**
     * Every edge label must lie in 0..numComponents-1. Only edges are grouped; a label that no
     * edge carries gives an empty set.
     */
    public static NodeSet[] groupByComponent(Graph graph, ElementCursor compIndex,
                                             int numComponents) {
        NodeSet[] result = new NodeSet[numComponents];
        for (int i = 0; i < numComponents; ++i) {
            result[i] = new NodeSet();
        }
        ElementCursor cursor = graph.edgeCursor();
        while (cursor.hasNext()) {
            result[compIndex.getInt(cursor.currentEdge())].add(cursor.currentEdge());
            cursor.next();
        }
        return result;
    }


    /**
     * Connects end nodes of the biconnected components by new edges so that
     * the components form a chain.
     *
     * @return the edges that were added
     */
    public static NodeSet chainEdges(Graph graph) {
        NodeSet result = new NodeSet();

        // Articulation flags are indexed by node and component labels by edge.
        ElementCursor articulations = ObjectStack.nodeBooleanSequence(new boolean[graph.getNodeCount()]);
        ElementCursor components = ObjectStack.edgeIntSequence(new int[graph.getEdgeCount()]);
        int componentCount = countBiconnected(graph, components, articulations);
        NodeSet[] segments = groupByComponent(graph, components, componentCount);
        // A single component needs no chaining, so the result stays empty.
        if (segments.length > 1) {
            NodeList endNodes = new NodeList();
            for (int i = 0; i < segments.length; ++i) {
                NodeSet segment = segments[i]; // the current bi-chain
                DualChainGraph endNode = null;
                // A one-edge component contributes its end of degree 1, if it has one. A bridge
                // between two nodes of higher degree contributes nothing.
                if (segment.size() == 1) {
                    Edge e = segment.getFirstEdge();
                    if (e.getSource().totalCount() == 1) {
                        endNode = e.getSource();
                    } else if (e.getTarget().totalCount() == 1) {
                        endNode = e.getTarget();
                    }
                } else {
                    // With several edges, the component contributes only if exactly one distinct
                    // articulation node touches it. A second one clears endNode and stops the
                    // scan.
                    ElementCursor cursor = segment.newCursor();
                    while (cursor.hasNext()) {
                        Edge e = cursor.currentEdge();
                        if (articulations.getBoolean(e.getSource())) {
                            if (endNode == null) {
                                endNode = e.getSource();
                            } else if (endNode != e.getSource()) {
                                endNode = null;
                                break;
                            }
                        }
                        if (!articulations.getBoolean(e.getTarget())) {
                            cursor.next();
                            continue;
                        }
                        if (endNode == null) {
                            endNode = e.getTarget();
                        } else if (endNode != e.getTarget()) {
                            endNode = null;
                            break;
                        }
                        cursor.next();
                    }
                    // Replace the articulation node with an end of the first edge that differs
                    // from it. That end is never an articulation node, so no added edge uses the
                    // cut node.
                    if (endNode != null) {
                        Edge e = segment.getFirstEdge();
                        endNode = (e.getSource() == endNode ? e.getTarget() : e.getSource());
                    }
                }
                if (endNode != null) {
                    endNodes.add(endNode);
                }
            }
            // combine the correcting edges to the graph
            DualChainGraph previous = endNodes.removeFirstNode();
            while (!endNodes.isEmpty()) {
                DualChainGraph next = endNodes.removeFirstNode();
                result.addLast(graph.connect(previous, next));
                previous = next;
            }
        }
        return result;
    }

    /**
     * Computes an order of the nodes by their depth first post-order numbers.
     *
     * @return the nodes in that order
     */
    public static NodeList topologicalOrder(Graph graph) {
        // calculate post-order numbering
        int[] postOrder = new int[graph.getNodeCount()];
        PostOrderNumbering numbering;
        numbering = new PostOrderNumbering();
        numbering.counter = 0;
        // -1 marks an unvisited node; PostOrderNumbering also writes -2 while a visit is in
        // progress.
        for (int i = postOrder.length - 1; i >= 0; --i) {
            postOrder[i] = -1;
        }

        // start from an endpoint
        ElementCursor cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph node = cursor.currentNode();
            // Only the first node with an empty right chain, meaning no incoming edges, is used as
            // the start.
            if (node.countRight() == 0) {
                numbering.visit(node, node.getIndex(), postOrder);
                break;
            }
            cursor.next();
        }
        // potential run through the rest of the nodes
        cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph node = cursor.currentNode();
            int i = node.getIndex();
            if (postOrder[i] == -1) {
                numbering.visit(node, i, postOrder);
            }
            cursor.next();
        }
        // build sequence ordered by post-order number
        DualChainGraph[] seq = new DualChainGraph[graph.getNodeSize()];
        cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph node = cursor.currentNode();
            // Post-order numbers are dense from 0, so each node lands in its own slot. On an
            // acyclic graph every edge target gets a smaller number than its source, so targets
            // come first.
            seq[postOrder[node.getIndex()]] = node;
            cursor.next();
        }
        return new NodeList(seq);
    }

    /**
     * Find the longest path.
     *
     * @param graph not null
     * @return the edges on the path
     */
    public static NodeSet longestPathEdges(Graph graph) {
        PathInfo[] infos = new PathInfo[graph.getNodeSize()];
        for (int i = 0; i < infos.length; ++i) {
            infos[i] = new PathInfo();
        }
        // Lengths count only the tree edges of the traversal, so the path found lies in the depth
        // first forest.
        GraphTraversal pathfinder = new PathLengthSearch(infos);
        pathfinder.reverse = false;
        pathfinder.traverse(graph);
        // Starting at -1 lets a graph without edges still pick a root, which gives an empty
        // result.
        int maxLength = -1;
        DualChainGraph bestRoot = null;
        ElementCursor cursor = graph.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph root = cursor.currentNode();
            PathInfo info = infos[root.getIndex()];
            // This is the longest tree path bending at root: two downward branches over different
            // edges, e.g. 3 + 2 = 5 edges.
            int totalLen = info.firstLength + info.secondLength;
            if (totalLen > maxLength) {
                bestRoot = root;
                maxLength = totalLen;
            }
            cursor.next();
        }
        DualChainGraph node;
        NodeSet result = new NodeSet();
        node = bestRoot;
        // The first branch is prepended, so the path reads from its far end towards the root.
        Edge e = (infos[node.getIndex()]).firstEdge;
        while (e != null) {
            result.addFirst(e);
            node = e.getOpposite(node);
            e = (infos[node.getIndex()]).firstEdge;
        }
        node = bestRoot;
        // The second branch is appended. Below its first edge, each step follows that node's
        // longest branch.
        e = infos[node.getIndex()].secondEdge;
        while (e != null) {
            result.addLast(e);
            node = e.getOpposite(node);
            e = infos[node.getIndex()].firstEdge;
        }
        return result;
    }

    /**
     * @return true iff the graph is one tree: no non-tree edge and no second component
     */
    public static boolean isTree(Graph graph) {
        FlagVisitor dfs = new FlagVisitor();
        dfs.traverse(graph);
        return dfs.singleTree;
    }

    /**
     * @return the endpoint
     */
    public static DualChainGraph findEndpoint(Graph graph) {
        // try to find a source or target node
        ElementCursor cursor = graph.nodeCursor();
        int entryFound = 0;
        DualChainGraph entryPoint = null;
        cursor.toFirst();
        while (cursor.hasNext()) {
            // A unique node with no incoming edges wins; none or several fall through to the next
            // test.
            if (cursor.currentNode().countRight() == 0) {
                entryPoint = cursor.currentNode();
                ++entryFound;
            }
            cursor.next();
        }
        if (entryFound == 1) {
            return entryPoint;
        }
        entryFound = 0;
        cursor.toFirst();
        while (cursor.hasNext()) {
            // Next, a unique node with no outgoing edges is accepted.
            if (cursor.currentNode().countLeft() == 0) {
                entryPoint = cursor.currentNode();
                ++entryFound;
            }
            cursor.next();
        }
        if (entryFound == 1) {
            return entryPoint;
        }

        // no help: no endpoint directly given, do more calculations.
        ElementCursor pairCounts;
        pairCounts = ObjectStack.nodeIntSequence(new int[graph.getNodeSize()]);
        DualChainGraph start = graph.firstNode();
        DualChainGraph[] best = new DualChainGraph[1];
        int[] depth;
        depth = new int[graph.getNodeSize()];
        Arrays.fill(depth, -1);
        // dfsMaxPath keeps no visited marks, so it relies on the outgoing edges reachable from start
        // forming a tree after collectFrom has swapped their ends.
        NodeSet span = collectFrom(graph, start);

        dfsMaxPath(start, pairCounts, best, depth, -1);

        // swap the ends of the spanning edges back
        ElementCursor edges = span.newCursor();
        while (edges.hasNext()) {
            Graph.swapEnds(edges.currentEdge());
            edges.next();
        }
        // This is the node that the most node pairs route through. For a non-empty graph it is
        // set, because any count beats the initial -1.
        return best[0];

    }

    public static NodeSet spanningEdges(Graph graph) {
        return collectFrom(graph, findEndpoint(graph));
    }

    /**
     * Stores for each node the number of node pairs whose paths pass through it
     * and remembers the node with the largest value.
     */
    private static int dfsMaxPath(DualChainGraph node, ElementCursor pairCounts,
                                  DualChainGraph[] best, int[] subtreeSizes, int maxPairs) {
        int descendants = 0;
        Edge e = node.leftHead();
        while (e != null) { // visit all neighbours of node
            DualChainGraph child = e.getTarget();
            // Children are handled first, so their subtree sizes are in subtreeSizes before node sums them.
            int childMax = dfsMaxPath(child, pairCounts, best, subtreeSizes, maxPairs);
            if (childMax > maxPairs) {
                maxPairs = childMax;
            }
            descendants += subtreeSizes[child.getIndex()];
            e = e.nextInSourceChain();
        }

        // These are pairs with one node below this node and one outside its subtree, with the node itself
        // excluded.
        int pairs = descendants * (node.getOwner().getNodeCount() - 1 - descendants);
        // Add pairs from two different child subtrees. For the path a-b-c rooted at a, b gets
        // 1*(3-1-1) = 1 pair and a and c get 0, so b is chosen.
        e = node.leftHead();
        while (e != null) {
            DualChainGraph first = e.getTarget();
            Edge secondEdge = e.nextInSourceChain();
            while (secondEdge != null) {
                DualChainGraph second = secondEdge.getTarget();
                pairs += subtreeSizes[first.getIndex()] * subtreeSizes[second.getIndex()];
                secondEdge = secondEdge.nextInSourceChain();
            }
            e = e.nextInSourceChain();
        }
        pairCounts.setInt(node, pairs);
        // Subtree size including node, read by the parent.
        subtreeSizes[node.getIndex()] = descendants + 1;
        // The strict comparison keeps the earlier finished node on ties.
        if (pairs > maxPairs) {
            maxPairs = pairs;
            best[0] = node;
        }
        return maxPairs;
    }

    /**
     * Every component is traversed, not only entryPoint's. The edges collected into span have
     * their ends swapped before return.
     */
    public static NodeSet collectFrom(Graph graph, DualChainGraph entryPoint) {
        NodeSet span = new NodeSet();
        GraphTraversal collector = new RemoveEdgeVisitor(span);
        collector.reverse = false;
        collector.traverseFrom(graph, entryPoint);
        // swap the ends of the collected edges
        ElementCursor edges = span.newCursor();
        while (edges.hasNext()) {
            Graph.swapEnds(edges.currentEdge());
            edges.next();
        }
        return span;
    }
}
