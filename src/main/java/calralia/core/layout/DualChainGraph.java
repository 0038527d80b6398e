package calralia.core.layout;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A node with two edge chains. Chain 0 holds edges whose source is this node and chain 1 edges
 * whose target is this node. Each edge keeps link slot 0 for its place in its source's chain and
 * slot 1 for its place in its target's chain.
 */
public class DualChainGraph extends ListEntry {
    Graph owner;
    Edge[] heads;
    Edge[] tails;
    int[] counts;
    int index;

    protected DualChainGraph(Graph graph) {
        graph.initNode(this);
    }

    public final int totalCount() {
        return this.counts[0] + this.counts[1];
    }

    public final int countRight() {
        return this.counts[1];
    }

    public final int countLeft() {
        return this.counts[0];
    }

    /**
     * Indices are recomputed lazily. When the owning graph's nodes have changed, every node is
     * renumbered from 0 in node-list order before this index is returned.
     */
    public final int indexedCount() {
        if (this.owner.nodesChanged) {
            Graph graph = this.owner;
            int n = 0;
            ElementCursor cursor = graph.nodeList.newCursor();
            while (cursor.hasNext()) {
                cursor.currentNode().index = n++;
                cursor.next();
            }
            graph.nodesChanged = false;
        }
        return this.index;
    }

    public final Graph getOwner() {
        return this.owner;
    }

    public final Edge leftHead() {
        return this.heads[0];
    }

    public final Edge rightHead() {
        return this.heads[1];
    }

    public final ElementCursor iterateAll() {
        return new BothChainIterator();
    }

    public final ElementCursor iterateRight() {
        return new ChainIterator(1);
    }

    public final ElementCursor iterateLeft() {
        return new ChainIterator(0);
    }

    public final ElementCursor iterateEdges() {
        return new EdgeIterator();
    }

    public final ElementCursor iterateRightEnds() {
        return new ChainOwnerIterator(1);
    }

    public final ElementCursor iterateLeftEnds() {
        return new ChainOwnerIterator(0);
    }

    /**
     * Looks first in chain 0 for an edge going to the given node, then in chain 1 for one coming
     * from it. Returns null if neither chain has one.
     */
    public final Edge findEdge(DualChainGraph dualChainGraph) {
        Edge edge;
        Edge edge2;
        Edge edge3 = this.heads[0];
        do {
            if (edge3 == null) {
                edge2 = null;
                break;
            }
            if (edge3.target == dualChainGraph) {
                edge2 = edge3;
                break;
            }
            edge3 = edge3.outLinks[0];
        } while (true);
        edge = edge2;
        // Runs at most once, and only when chain 0 had no match.
        while (edge == null) {
            edge3 = this.heads[1];
            do {
                if (edge3 == null) {
                    edge2 = null;
                    break;
                }
                if (edge3.source == dualChainGraph) {
                    edge2 = edge3;
                    break;
                }
                edge3 = edge3.outLinks[1];
            } while (true);
            edge = edge2;
            break;
        }
        return edge;
    }

    public final void sortRight(Comparator comparator) {
        this.sortChain(comparator, 1, new Edge[this.counts[1]]);
    }

    public final void sortLeft(Comparator comparator) {
        this.sortChain(comparator, 0, new Edge[this.counts[0]]);
    }

    /**
     * Links edge into chain n using its slot n2. A null reference edge appends at the tail;
     * otherwise n3 == 0 places edge after edge2 and any other value places it before.
     */
    final void insertEdge(Edge edge, Edge edge2, int n, int n2, int n3) {
        if (edge2 == null) {
            Edge edge3 = this.tails[n];
            edge.outLinks[n2] = null;
            if (edge3 == null) {
                this.heads[n] = edge;
                edge.inLinks[n2] = null;
            } else {
                edge.inLinks[n2] = edge3;
                // A self-loop has this node at both ends, so the end cannot pick the slot and n2
                // is used instead.
                if (edge3.source == edge3.target) {
                    edge3.outLinks[n2] = edge;
                } else {
                    edge3.outLinks[this == edge3.source ? 0 : 1] = edge;
                }
            }
            this.tails[n] = edge;
            this.counts[n] = this.counts[n] + 1;
            return;
        }
        // The slot of the reference edge that belongs to this node's chain.
        int n4 = edge2.source == edge2.target ? n2 : (this == edge2.source ? 0 : 1);
        if (n3 == 0) {
            Edge edge4 = edge2.outLinks[n4];
            edge.inLinks[n2] = edge2;
            edge.outLinks[n2] = edge4;
            edge2.outLinks[n4] = edge;
            if (edge4 == null) {
                this.tails[n] = edge;
            } else if (edge4.source == edge4.target) {
                edge4.inLinks[n2] = edge;
            } else {
                edge4.inLinks[this == edge4.source ? 0 : 1] = edge;
            }
        } else {
            Edge edge5 = edge2.inLinks[n4];
            edge.outLinks[n2] = edge2;
            edge.inLinks[n2] = edge5;
            edge2.inLinks[n4] = edge;
            if (edge5 == null) {
                this.heads[n] = edge;
            } else if (edge5.source == edge5.target) {
                edge5.outLinks[n2] = edge;
            } else {
                edge5.outLinks[this == edge5.source ? 0 : 1] = edge;
            }
        }
        this.counts[n] = this.counts[n] + 1;
    }

    /**
     * Splices edge out of chain n through its slot n2. A missing neighbour means edge was the head
     * or tail, so that chain end moves instead. edge's own links are not cleared.
     */
    final void removeEdge(Edge edge, int n, int n2) {
        Edge edge2 = edge.outLinks[n2];
        Edge edge3 = edge.inLinks[n2];
        (edge2 == null ? this.tails : edge2.inLinks)[edge2 == null ? n : (edge2.source == edge2.target ? n2 : (edge2.isSourceEnd(this) ? 0 : 1))] = edge3;
        (edge3 == null ? this.heads : edge3.outLinks)[edge3 == null ? n : (edge3.source == edge3.target ? n2 : (edge3.isSourceEnd(this) ? 0 : 1))] = edge2;
        int[] nArray = this.counts;
        int n3 = n;
        nArray[n3] = nArray[n3] - 1;
    }

    /**
     * edgeArray must hold at least counts[n] entries. A chain of fewer than two edges is already
     * in order.
     */
    final void sortChain(Comparator comparator, int n, Edge[] edgeArray) {
        if (this.counts[n] < 2) {
            return;
        }
        int length = this.counts[n];
        int i = 0;
        Edge edge = this.heads[n];
        Edge edge2 = null;
        while (edge != null) {
            edgeArray[i++] = edge;
            edge = edge.outLinks[n];
        }
        Arrays.sort(edgeArray, 0, length, comparator);
        // Relinks the edges in sorted order and clears the links that would point past the new
        // head and tail.
        this.heads[n] = edgeArray[0];
        this.heads[n].inLinks[n] = null;
        edge2 = this.heads[n];
        int j = 1;
        while (j < length) {
            edge2.outLinks[n] = edgeArray[j];
            edge2.outLinks[n].inLinks[n] = edge2;
            edge2 = edge2.outLinks[n];
            ++j;
        }
        this.tails[n] = edgeArray[length - 1];
        this.tails[n].outLinks[n] = null;
    }

    /**
     * Yields the node at the far end: the source for chain 1, whose edges come in, and the target
     * for chain 0, whose edges go out.
     */
    final class ChainOwnerIterator
    extends ChainIterator
    implements ElementCursor {
        private int end;

        @Override
        public final Object current() {
            return this.currentNode();
        }

        @Override
        public final DualChainGraph currentNode() {
            if (this.end != 0) {
                return this.edge.target;
            }
            return this.edge.source;
        }

        ChainOwnerIterator(int n) {
            super(n);
            this.end = n == 1 ? 0 : 1;
        }
    }

    class ChainIterator
    implements ElementCursor {
        private int chain;
        Edge edge;
        private DualChainGraph owner;

        @Override
        public final boolean hasNext() {
            boolean bl;
            if (this.edge != null) {
                bl = true;
            } else {
                bl = false;
            }
            return bl;
        }

        @Override
        public final void next() {
            this.edge = this.edge.outLinks[this.chain];
        }

        @Override
        public final void previous() {
            this.edge = this.edge.inLinks[this.chain];
        }

        @Override
        public final void toFirst() {
            this.edge = this.owner.heads[this.chain];
        }

        @Override
        public final void toLast() {
            this.edge = this.owner.tails[this.chain];
        }

        @Override
        public final int size() {
            return this.owner.counts[this.chain];
        }

        @Override
        public Object current() {
            return this.edge;
        }

        @Override
        public final Edge currentEdge() {
            return this.edge;
        }

        ChainIterator(int n) {
            this.owner = DualChainGraph.this;
            this.chain = n;
            this.edge = DualChainGraph.this.heads[n];
        }
    }

    /**
     * Walks chain 0 and then chain 1 as one sequence. toFirst skips an empty chain 0.
     */
    class BothChainIterator
    implements ElementCursor {
        private int chain;
        Edge edge;
        private DualChainGraph owner;

        @Override
        public final void next() {
            this.edge = this.edge.outLinks[this.chain];
            // At the end of chain 0 the walk continues with the head of chain 1. The end of chain
            // 1 ends the walk.
            if (this.edge == null && this.chain == 0) {
                this.edge = this.owner.heads[1];
                this.chain = 1;
            }
        }

        @Override
        public final void previous() {
            this.edge = this.edge.inLinks[this.chain];
            if (this.edge == null && this.chain == 1) {
                this.edge = this.owner.tails[0];
                this.chain = 0;
            }
        }

        @Override
        public final void toFirst() {
            this.edge = this.owner.heads[0];
            if (this.edge == null) {
                this.edge = this.owner.heads[1];
                this.chain = 1;
            } else {
                this.chain = 0;
            }
        }

        @Override
        public final void toLast() {
            this.edge = this.owner.tails[1];
            if (this.edge == null) {
                this.edge = this.owner.tails[0];
                this.chain = 0;
            } else {
                this.chain = 1;
            }
        }

        @Override
        public final boolean hasNext() {
            boolean bl;
            if (this.edge != null) {
                bl = true;
            } else {
                bl = false;
            }
            return bl;
        }

        @Override
        public Object current() {
            return this.edge;
        }

        @Override
        public final Edge currentEdge() {
            return this.edge;
        }

        @Override
        public final int size() {
            return this.owner.totalCount();
        }

        BothChainIterator() {
            this.owner = DualChainGraph.this;
            this.toFirst();
        }
    }

    /**
     * Yields the node at the other end of each edge, over both chains.
     */
    final class EdgeIterator
    extends BothChainIterator
    implements ElementCursor {
        private DualChainGraph origin;

        @Override
        public final Object current() {
            return this.edge.getOpposite(this.origin);
        }

        @Override
        public final DualChainGraph currentNode() {
            return this.edge.getOpposite(this.origin);
        }

        EdgeIterator() {
            super();
            this.origin = DualChainGraph.this;
        }
    }
}
