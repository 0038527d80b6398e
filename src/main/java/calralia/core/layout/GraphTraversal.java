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
     * null means unvisited, LOCK_A means the node's visit is in progress, and LOCK_B means it has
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
    public void traverse(Graph ag) {
        if (ag.getNodeSize() == 0) return;
        traverseFrom(ag, ag.nodeCursor().currentNode());
    }

    /**
     * Discovery times restart at 1 on every call and stay unique across all trees of the call.
     * onStart fires only before the second and later trees, never before v, so a subclass must be
     * ready for the first tree from construction.
     */
    public final void traverseFrom(Graph ag, DualChainGraph v) {
        nodeMarks = ag.createNodeProperty();
        markedEdges = ag.createEdgeProperty();
        time = 0;
        finishCount = 0;
        visit(v);

        if (traverseAll) {
            ElementCursor lc = ag.nodeCursor();
            while (lc.hasNext()) {
                v = lc.currentNode();
                if (nodeMarks.getValue(v) == null) {
                    onStart();
                    visit(v);
                }
                lc.next();
            }
        }
        ag.releaseNodeProperty(nodeMarks);
        ag.releaseEdgeProperty(markedEdges);
    }

    private void visit(DualChainGraph v) {
        // The pre-increment makes the first discovery time 1.
        int preTime = ++time;
        nodeMarks.setValue(v, GeometryUtil.LOCK_A);
        onNodeEntered(v, preTime);

        ElementCursor lc = (reverse ? v.iterateLeft() : v.iterateAll());
        while (lc.hasNext()) {
            Edge e = lc.currentEdge();
            // The edge is marked before recursing, so when the child iterates the edge back to its
            // parent it is already marked and is not reported again as a non-tree edge.
            if (!markedEdges.getBoolean(e)) {// not marked
                markedEdges.setBoolean(e, true);
                DualChainGraph w = e.getOpposite(v);
                // An unvisited node gives a tree edge; a node marked LOCK_A or LOCK_B gives a
                // non-tree edge.
                if (nodeMarks.getValue(w) == null) {
                    onEdge(e, w, true);
                    visit(w);
                    // This runs after w's whole subtree is done, so values computed for w are
                    // final here.
                    onTreeEdgeDone(e, w);
                } else {
                    onEdge(e, w, false);
                }
            }
            lc.next();
        }
        finishCount++; // preFinish
        nodeMarks.setValue(v, GeometryUtil.LOCK_B);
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
     * @param treeEdg is tree edge or not
     */
    protected void onEdge(Edge edge, DualChainGraph next, boolean treeEdg) {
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
    public static int labelComponents(Graph ag, ElementCursor compLabel) {
        // -1 means unlabelled. Every node is reset, so the map may hold stale values on entry.
        ElementCursor lc = ag.nodeCursor();
        while (lc.hasNext()) {
            compLabel.setInt(lc.currentNode(), -1);
            lc.next();
        }

        int cmpCount = 0;
        // Each node is labelled before it is pushed and is pushed at most once, so the node count
        // bounds the stack.
        ObjectStack st = new ObjectStack(ag.getNodeCount());
        lc = ag.nodeCursor();
        while (lc.hasNext()) {
            DualChainGraph n = lc.currentNode();
            if (compLabel.getInt(n) == -1) {
                int val = cmpCount++;
                st.push(n);
                compLabel.setInt(n, val);
                while (!st.isEmpty()) {
                    n = (DualChainGraph) st.pop();
                    // The outgoing chain (targets) and then the incoming chain (sources) are
                    // followed, so edge direction is ignored. Labels run from 0 to the returned
                    // count minus one; an empty graph returns 0.
                    Edge e = n.leftHead();
                    while (e != null) {
                        DualChainGraph n2 = e.getTarget();
                        if (compLabel.getInt(n2) == -1) {
                            compLabel.setInt(n2, val);
                            st.push(n2);
                        }
                        e = e.getFirstLink();
                    }
                    e = n.rightHead();
                    while (e != null) {
                        DualChainGraph n2 = e.getSource();
                        if (compLabel.getInt(n2) == -1) {
                            compLabel.setInt(n2, val);
                            st.push(n2);
                        }
                        e = e.getSecondLink();
                    }
                }
            }
            lc.next();
        }
        return cmpCount;
    }

    /**
     * Counts the biconnected components and labels each edge with the
     * component it belongs to. Nodes that separate components are marked.
     *
     * @param edgeComp  output: edge &rarr; biconnected component label
     * @param articulms the articulations
     * @return biconnected component count
     */
    public static int countBiconnected(Graph ag, ElementCursor edgeComp,
                                       ElementCursor articulms) {
        BridgeFinder bf;
        bf = new BridgeFinder(edgeComp, articulms);
        bf.traverse(ag);
        return bf.count;
    }

    /**
     * Every edge label must lie in 0..numComponents-1. Only edges are grouped; a label that no
     * edge carries gives an empty set.
     */
    public static NodeSet[] groupByComponent(Graph gh, ElementCursor compIndex,
                                             int numComponents) {
        NodeSet[] result = new NodeSet[numComponents];
        for (int i = 0; i < numComponents; ++i) {
            result[i] = new NodeSet();
        }
        ElementCursor lc = gh.edgeCursor();
        while (lc.hasNext()) {
            result[compIndex.getInt(lc.currentEdge())].add(lc.currentEdge());
            lc.next();
        }
        return result;
    }


    /**
     * Connects end nodes of the biconnected components by new edges so that
     * the components form a chain.
     *
     * @return the edges that were added
     */
    public static NodeSet chainEdges(Graph ag) {
        NodeSet result = new NodeSet();

        // Articulation flags are indexed by node and component labels by edge.
        ElementCursor articulms = ObjectStack.booleanSequence(new boolean[ag.getNodeCount()]);
        ElementCursor comps = ObjectStack.reversedIntSequence(new int[ag.getEdgeCount()]);
        int numBiChains = countBiconnected(ag, comps, articulms);
        NodeSet[] segments = groupByComponent(ag, comps, numBiChains);
        // A single component needs no chaining, so the result stays empty.
        if (segments.length > 1) {
            NodeList correcters = new NodeList();
            for (int i = 0; i < segments.length; ++i) {
                NodeSet segm = segments[i]; // the current bi-chain
                DualChainGraph corrEndn = null;
                // A one-edge component contributes its end of degree 1, if it has one. A bridge
                // between two nodes of higher degree contributes nothing.
                if (segm.size() == 1) {
                    Edge e = segm.getFirstEdge();
                    if (e.getSource().totalCount() == 1) {
                        corrEndn = e.getSource();
                    } else if (e.getTarget().totalCount() == 1) {
                        corrEndn = e.getTarget();
                    }
                } else {
                    // With several edges, the component contributes only if exactly one distinct
                    // articulation node touches it. A second one clears corrEndn and stops the
                    // scan.
                    ElementCursor lc = segm.newCursor();
                    while (lc.hasNext()) {
                        Edge e = lc.currentEdge();
                        if (articulms.getBoolean(e.getSource())) {
                            if (corrEndn == null) {
                                corrEndn = e.getSource();
                            } else if (corrEndn != e.getSource()) {
                                corrEndn = null;
                                break;
                            }
                        }
                        if (!articulms.getBoolean(e.getTarget())) {
                            lc.next();
                            continue;
                        }
                        if (corrEndn == null) {
                            corrEndn = e.getTarget();
                        } else if (corrEndn != e.getTarget()) {
                            corrEndn = null;
                            break;
                        }
                        lc.next();
                    }
                    // Replace the articulation node with an end of the first edge that differs
                    // from it. That end is never an articulation node, so no added edge uses the
                    // cut node.
                    if (corrEndn != null) {
                        Edge e = segm.getFirstEdge();
                        corrEndn = (e.getSource() == corrEndn ? e.getTarget() : e.getSource());
                    }
                }
                if (corrEndn != null) {
                    correcters.add(corrEndn);
                }
            }
            // combine the correcting edges to the graph
            DualChainGraph node1 = correcters.removeFirstNode();
            while (!correcters.isEmpty()) {
                DualChainGraph node2 = correcters.removeFirstNode();
                result.addLast(ag.connect(node1, node2));
                node1 = node2;
            }
        }
        return result;
    }

    /**
     * Computes an order of the nodes by their depth first post-order numbers.
     *
     * @return the nodes in that order
     */
    public static NodeList topologicalOrder(Graph ag) {
        // calculate post-order numbering
        int[] postord = new int[ag.getNodeCount()];
        PostOrderNumbering comp;
        comp = new PostOrderNumbering();
        comp.counter = 0;
        // -1 marks an unvisited node; PostOrderNumbering also writes -2 while a visit is in
        // progress.
        for (int i = postord.length - 1; i >= 0; --i) {
            postord[i] = -1;
        }

        // start from an endpoint
        ElementCursor lc = ag.nodeCursor();
        while (lc.hasNext()) {
            DualChainGraph n = lc.currentNode();
            // Only the first node with an empty right chain, meaning no incoming edges, is used as
            // the start.
            if (n.countRight() == 0) {
                comp.visit(n, n.indexedCount(), postord);
                break;
            }
            lc.next();
        }
        // potential run through the rest of the nodes
        lc = ag.nodeCursor();
        while (lc.hasNext()) {
            DualChainGraph n = lc.currentNode();
            int i = n.indexedCount();
            if (postord[i] == -1) {
                comp.visit(n, i, postord);
            }
            lc.next();
        }
        // build sequence ordered by post-order number
        DualChainGraph[] seq = new DualChainGraph[ag.getNodeSize()];
        lc = ag.nodeCursor();
        while (lc.hasNext()) {
            DualChainGraph n = lc.currentNode();
            // Post-order numbers are dense from 0, so each node lands in its own slot. On an
            // acyclic graph every edge target gets a smaller number than its source, so targets
            // come first.
            seq[postord[n.indexedCount()]] = n;
            lc.next();
        }
        return new NodeList(seq);
    }

    /**
     * Find the longest path.
     *
     * @param ag not null
     * @return the edges on the path
     */
    public static NodeSet longestPathEdges(Graph ag) {
        PathInfo[] pinfos = new PathInfo[ag.getNodeSize()];
        for (int i = 0; i < pinfos.length; ++i) {
            pinfos[i] = new PathInfo();
        }
        // Lengths count only the tree edges of the traversal, so the path found lies in the depth
        // first forest.
        GraphTraversal pathfinder = new PathLengthSearch(pinfos);
        pathfinder.reverse = false;
        pathfinder.traverse(ag);
        // Starting at -1 lets a graph without edges still pick a root, which gives an empty
        // result.
        int maxlen = -1;
        DualChainGraph maxroot = null;
        ElementCursor cursor = ag.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph rt = cursor.currentNode();
            PathInfo pi = pinfos[rt.indexedCount()];
            // This is the longest tree path bending at rt: two downward branches over different
            // edges, e.g. 3 + 2 = 5 edges.
            int totalLen = pi.firstLength + pi.secondLength;
            if (totalLen > maxlen) {
                maxroot = rt;
                maxlen = totalLen;
            }
            cursor.next();
        }
        DualChainGraph curN;
        NodeSet result = new NodeSet();
        curN = maxroot;
        // The first branch is prepended, so the path reads from its far end towards the root.
        Edge e = (pinfos[curN.indexedCount()]).firstEdge;
        while (e != null) {
            result.addFirst(e);
            curN = e.getOpposite(curN);
            e = (pinfos[curN.indexedCount()]).firstEdge;
        }
        curN = maxroot;
        // The second branch is appended. Below its first edge, each step follows that node's
        // longest branch.
        e = pinfos[curN.indexedCount()].secondEdge;
        while (e != null) {
            result.addLast(e);
            curN = e.getOpposite(curN);
            e = pinfos[curN.indexedCount()].firstEdge;
        }
        return result;
    }

    /**
     * @return true iff the graph is one tree: no non-tree edge and no second component
     */
    public static boolean isTree(Graph ag) {
        FlagVisitor dfs = new FlagVisitor();
        dfs.traverse(ag);
        return dfs.singleTree;
    }

    /**
     * @return the endpoint
     */
    public static DualChainGraph findEndpoint(Graph ag) {
        // try to find a source or target node
        ElementCursor lc = ag.nodeCursor();
        int entryFound = 0;
        DualChainGraph entryPoint = null;
        lc.toFirst();
        while (lc.hasNext()) {
            // A unique node with no incoming edges wins; none or several fall through to the next
            // test.
            if (lc.currentNode().countRight() == 0) {
                entryPoint = lc.currentNode();
                ++entryFound;
            }
            lc.next();
        }
        if (entryFound == 1) {
            return entryPoint;
        }
        entryFound = 0;
        lc.toFirst();
        while (lc.hasNext()) {
            // Next, a unique node with no outgoing edges is accepted.
            if (lc.currentNode().countLeft() == 0) {
                entryPoint = lc.currentNode();
                ++entryFound;
            }
            lc.next();
        }
        if (entryFound == 1) {
            return entryPoint;
        }

        // no help: no endpoint directly given, do more calculations.
        ElementCursor eccent;
        eccent = ObjectStack.intSequence(new int[ag.getNodeSize()]);
        DualChainGraph c = ag.firstNode();
        DualChainGraph[] ceptr = new DualChainGraph[1];
        int[] depth;
        depth = new int[ag.getNodeSize()];
        Arrays.fill(depth, -1);
        // dfsMaxPath keeps no visited marks, so it relies on the outgoing edges reachable from c
        // forming a tree after collectFrom has swapped their ends.
        NodeSet span = collectFrom(ag, c);

        dfsMaxPath(c, eccent, ceptr, depth, -1);

        // swap the ends of the spanning edges back
        ElementCursor lcEdges = span.newCursor();
        while (lcEdges.hasNext()) {
            Graph.swapEnds(lcEdges.currentEdge());
            lcEdges.next();
        }
        // This is the node that the most node pairs route through. For a non-empty graph it is
        // set, because any count beats the initial -1.
        return ceptr[0];

    }

    public static NodeSet spanningEdges(Graph ag) {
        return collectFrom(ag, findEndpoint(ag));
    }

    /**
     * Stores for each node the number of node pairs whose paths pass through it
     * and remembers the node with the largest value.
     */
    private static int dfsMaxPath(DualChainGraph v, ElementCursor eccent,
                                  DualChainGraph[] ceptr, int[] drec, int maxEc) {
        int descendants = 0;
        Edge e = v.leftHead();
        while (e != null) { // visit all neighbours of v
            DualChainGraph n = e.getTarget();
            // Children are handled first, so their subtree sizes are in drec before v sums them.
            int nresult = dfsMaxPath(n, eccent, ceptr, drec, maxEc);
            if (nresult > maxEc) {
                maxEc = nresult;
            }
            descendants += drec[n.indexedCount()];
            e = e.getFirstLink();
        }

        // These are pairs with one node below v and one outside v's subtree, with v itself
        // excluded.
        int myEcc = descendants * (v.getOwner().getNodeCount() - 1 - descendants);
        // Add pairs from two different child subtrees. For the path a-b-c rooted at a, b gets
        // 1*(3-1-1) = 1 pair and a and c get 0, so b is chosen.
        e = v.leftHead();
        while (e != null) {
            DualChainGraph n1 = e.getTarget();
            Edge n2e = e.getFirstLink();
            while (n2e != null) {
                DualChainGraph n2 = n2e.getTarget();
                myEcc += drec[n1.indexedCount()] * drec[n2.indexedCount()];
                n2e = n2e.getFirstLink();
            }
            e = e.getFirstLink();
        }
        eccent.setInt(v, myEcc);
        // Subtree size including v, read by the parent.
        drec[v.indexedCount()] = descendants + 1;
        // The strict comparison keeps the earlier finished node on ties.
        if (myEcc > maxEc) {
            maxEc = myEcc;
            ceptr[0] = v;
        }
        return maxEc;
    }

    /**
     * Every component is traversed, not only entryPoint's. The edges collected into span have
     * their ends swapped before return.
     */
    public static NodeSet collectFrom(Graph ag, DualChainGraph entryPoint) {
        NodeSet span = new NodeSet();
        GraphTraversal collector = new RemoveEdgeVisitor(span);
        collector.reverse = false;
        collector.traverseFrom(ag, entryPoint);
        // swap the ends of the collected edges
        ElementCursor lcEdges = span.newCursor();
        while (lcEdges.hasNext()) {
            Graph.swapEnds(lcEdges.currentEdge());
            lcEdges.next();
        }
        return span;
    }
}
