/*
 * A graph node that keeps the edges at its ends in two doubly linked chains, indexed 0 (left) and
 * 1 (right), whose links are stored inside the edges in their chainNext and chainPrevious slots.
 * heads, tails and counts hold each chain's ends and length, and insertEdge, removeEdge and
 * sortChain are the methods that update them together. findEdge treats chain 0 as the edges whose
 * target may be the other node and chain 1 as those whose source may be. The inner cursors walk
 * one chain, both chains in turn, or map each edge to a node. getIndex reads the owner's
 * nodesChanged flag, which is shared with the other nodes in owner.nodeList, and renumbers those
 * nodes lazily.
 */
package calralia.core.layout;

import java.util.Arrays;
import java.util.Comparator;

public class DualChainGraph extends ListEntry {
    Graph owner;
    Edge[] heads;
    Edge[] tails;
    int[] counts;
    int index;

    /**
     * This constructor assigns no field itself; owner, heads, tails and counts are only read in
     * this class, and the new node is handed to graph.initNode.
     */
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
     * Indices are recomputed only while the owner's nodesChanged flag is set. One pass over
     * owner.nodeList numbers the nodes 0, 1, 2 in list order and clears the flag, so the first
     * call after a change walks the whole list and later calls are constant time. For a list a, b,
     * c, b gets 1.
     */
    public final int getIndex() {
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

    public final ElementCursor iterateNeighbours() {
        return new EdgeIterator();
    }

    public final ElementCursor iterateRightEnds() {
        return new ChainOwnerIterator(1);
    }

    public final ElementCursor iterateLeftEnds() {
        return new ChainOwnerIterator(0);
    }

    /**
     * Searches chain 0 through link slot 0 for the first edge whose target is other, then chain 1
     * through slot 1 for the first edge whose source is other. Returns null when neither chain
     * matches.
     */
    public final Edge findEdge(DualChainGraph other) {
        Edge found;
        Edge match;
        Edge current = this.heads[0];
        do {
            if (current == null) {
                match = null;
                break;
            }
            if (current.target == other) {
                match = current;
                break;
            }
            current = current.chainNext[0];
        } while (true);
        found = match;
        // The break makes this loop run at most once, so chain 1 is searched only when chain 0
        // gave no match.
        while (found == null) {
            current = this.heads[1];
            do {
                if (current == null) {
                    match = null;
                    break;
                }
                if (current.source == other) {
                    match = current;
                    break;
                }
                current = current.chainNext[1];
            } while (true);
            found = match;
            break;
        }
        return found;
    }

    /**
     * The buffer is sized to exactly the chain length that sortChain fills.
     */
    public final void sortRight(Comparator comparator) {
        this.sortChain(comparator, 1, new Edge[this.counts[1]]);
    }

    public final void sortLeft(Comparator comparator) {
        this.sortChain(comparator, 0, new Edge[this.counts[0]]);
    }

    /**
     * Links edge into the given chain using the given link slot. A null reference edge appends at the tail;
     * otherwise placement == 0 places edge after anchor and any other value places it before.
     */
    final void insertEdge(Edge edge, Edge anchor, int chain, int slot, int placement) {
        if (anchor == null) {
            // Appending: the old tail, if any, gets edge as its successor, and edge becomes the
            // new tail.
            Edge tail = this.tails[chain];
            edge.chainNext[slot] = null;
            if (tail == null) {
                this.heads[chain] = edge;
                edge.chainPrevious[slot] = null;
            } else {
                edge.chainPrevious[slot] = tail;
                // A self-loop has this node at both ends, so the end cannot pick the slot and the given slot
                // is used instead.
                if (tail.source == tail.target) {
                    tail.chainNext[slot] = edge;
                } else {
                    // For other edges the slot follows which end this node is: 0 when it is the
                    // source, 1 when it is the target.
                    tail.chainNext[this == tail.source ? 0 : 1] = edge;
                }
            }
            this.tails[chain] = edge;
            this.counts[chain] = this.counts[chain] + 1;
            return;
        }
        // The anchor's own link slot is chosen by the same rule: 0 for an anchor from this node to
        // another, 1 for one into this node, and the given slot for a self-loop.
        int anchorSlot = anchor.source == anchor.target ? slot : (this == anchor.source ? 0 : 1);
        if (placement == 0) {
            Edge next = anchor.chainNext[anchorSlot];
            edge.chainPrevious[slot] = anchor;
            edge.chainNext[slot] = next;
            anchor.chainNext[anchorSlot] = edge;
            // With no successor, edge becomes the chain's new tail; otherwise the successor's
            // backward link is repointed through that successor's own slot.
            if (next == null) {
                this.tails[chain] = edge;
            } else if (next.source == next.target) {
                next.chainPrevious[slot] = edge;
            } else {
                next.chainPrevious[this == next.source ? 0 : 1] = edge;
            }
        } else {
            Edge previous = anchor.chainPrevious[anchorSlot];
            edge.chainNext[slot] = anchor;
            edge.chainPrevious[slot] = previous;
            anchor.chainPrevious[anchorSlot] = edge;
            // Mirror of the case above: with no predecessor, edge becomes the chain's new head.
            if (previous == null) {
                this.heads[chain] = edge;
            } else if (previous.source == previous.target) {
                previous.chainNext[slot] = edge;
            } else {
                previous.chainNext[this == previous.source ? 0 : 1] = edge;
            }
        }
        this.counts[chain] = this.counts[chain] + 1;
    }

    /**
     * Splices edge out of the given chain through the given link slot. A missing neighbour means edge was the head
     * or tail, so that chain end moves instead. edge's own links are not cleared.
     */
    final void removeEdge(Edge edge, int chain, int slot) {
        // Each neighbour's link is picked with insertEdge's slot rule, isSourceEnd(this) choosing
        // 0. Example: removing b from a, b, c points c back to a and a forward to c; removing the
        // head a instead sets heads[chain] to b.
        Edge next = edge.chainNext[slot];
        Edge previous = edge.chainPrevious[slot];
        (next == null ? this.tails : next.chainPrevious)[next == null ? chain : (next.source == next.target ? slot : (next.isSourceEnd(this) ? 0 : 1))] = previous;
        (previous == null ? this.heads : previous.chainNext)[previous == null ? chain : (previous.source == previous.target ? slot : (previous.isSourceEnd(this) ? 0 : 1))] = next;
        this.counts[chain] = this.counts[chain] - 1;
    }

    /**
     * buffer must hold at least counts[chain] entries. A chain of fewer than two edges is already
     * in order.
     */
    final void sortChain(Comparator comparator, int chain, Edge[] buffer) {
        if (this.counts[chain] < 2) {
            return;
        }
        // Walking and relinking use link slot number chain for every edge, and counts stays
        // unchanged. Example: a chain b, c, a sorts to a, b, c, giving heads = a, links a to b to
        // c both ways, tails = c, and null outer links at both ends.
        int length = this.counts[chain];
        int i = 0;
        Edge edge = this.heads[chain];
        Edge previous = null;
        while (edge != null) {
            buffer[i++] = edge;
            edge = edge.chainNext[chain];
        }
        Arrays.sort(buffer, 0, length, comparator);
        this.heads[chain] = buffer[0];
        this.heads[chain].chainPrevious[chain] = null;
        previous = this.heads[chain];
        int j = 1;
        while (j < length) {
            previous.chainNext[chain] = buffer[j];
            previous.chainNext[chain].chainPrevious[chain] = previous;
            previous = previous.chainNext[chain];
            ++j;
        }
        this.tails[chain] = buffer[length - 1];
        this.tails[chain].chainNext[chain] = null;
    }

    /**
     * Walks one chain like ChainIterator but yields the node at the far end of each edge: the
     * source for chain 1 and the target for chain 0, as set in end.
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

        ChainOwnerIterator(int chain) {
            super(chain);
            this.end = chain == 1 ? 0 : 1;
        }
    }

    /**
     * Cursor over one chain of the enclosing node, starting at that chain's head.
     */
    class ChainIterator
    implements ElementCursor {
        private int chain;
        Edge edge;
        private DualChainGraph owner;

        /**
         * True while the cursor rests on an edge, not when a further edge exists, so loops test
         * hasNext, read the current edge, then call next.
         */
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

        /**
         * next and previous dereference edge, so they must only be called while hasNext is true.
         */
        @Override
        public final void next() {
            this.edge = this.edge.chainNext[this.chain];
        }

        @Override
        public final void previous() {
            this.edge = this.edge.chainPrevious[this.chain];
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

        ChainIterator(int chain) {
            this.owner = DualChainGraph.this;
            this.chain = chain;
            this.edge = DualChainGraph.this.heads[chain];
        }
    }

    /**
     * Walks chain 0 from head to tail and then chain 1, so size is the total of both counts.
     */
    class BothChainIterator
    implements ElementCursor {
        private int chain;
        Edge edge;
        private DualChainGraph owner;

        /**
         * Example: with chain 0 = [a] and chain 1 = [b, c], next from a finds no successor and
         * moves to b; previous from b finds no predecessor and goes back to a.
         */
        @Override
        public final void next() {
            this.edge = this.edge.chainNext[this.chain];
            if (this.edge == null && this.chain == 0) {
                this.edge = this.owner.heads[1];
                this.chain = 1;
            }
        }

        @Override
        public final void previous() {
            this.edge = this.edge.chainPrevious[this.chain];
            if (this.edge == null && this.chain == 1) {
                this.edge = this.owner.tails[0];
                this.chain = 0;
            }
        }

        /**
         * When chain 0 is empty the cursor starts on chain 1's head; if both chains are empty,
         * edge is null and hasNext is false.
         */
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

        /**
         * Mirrors toFirst, preferring chain 1's tail and falling back to chain 0's.
         */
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
     * Same order as BothChainIterator, but current and currentNode give the node that
     * edge.getOpposite returns for the enclosing node, while currentEdge still gives the edge.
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
