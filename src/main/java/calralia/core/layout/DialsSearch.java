package calralia.core.layout;

/**
 * Bucket priority queue over graph nodes with small integer keys.
 */
public final class DialsSearch {
    // node -> its cell inside its bucket
    private ElementCursor cells;
    // node -> link of its bucket in the bucket list
    private ElementCursor bucketLinks;

    private Graph graph;


    private LinkedObjectList buckets;
    private int size;

    private DialsSearch(Graph graph) {
        this.graph = graph;
        cells = graph.createNodeProperty();
        bucketLinks = graph.createNodeProperty();
        buckets = new LinkedObjectList();
        size = 0;
    }

    /**
     * keyCursor must give every queued node a key from 0 to maxKey, because the key indexes
     * initialBuckets directly.
     */
    public DialsSearch(Graph graph, ElementCursor keyCursor, int maxKey) {
        this(graph, keyCursor, maxKey, null);
    }

    public DialsSearch(Graph graph, ElementCursor keyCursor, int maxKey, ElementCursor filter) {
        this(graph);
        // One bucket per key, so maxKey 3 gives buckets 0, 1, 2 and 3.
        NodeList[] initialBuckets = new NodeList[maxKey + 1];

        for (int i = 0; i <= maxKey; i++) {
            initialBuckets[i] = new Bucket(i);
        }

        ElementCursor cursor = this.graph.nodeCursor();
        while (cursor.hasNext()) {
            DualChainGraph node = cursor.currentNode();

            // Nodes the filter rejects are left out and not counted in size.
            if ((filter == null) || (filter.getBoolean(node))) {
                cells.setValue(node, initialBuckets[keyCursor.getInt(node)].addLast(node));

                size += 1;
            }

            cursor.next();
        }

        // Buckets are chained in ascending key order, so the first holds the smallest key and the
        // last the largest.
        for (int i = 0; i < initialBuckets.length; i++) {
            NodeList bucket = initialBuckets[i];
            ChainNode link = buckets.addLast(bucket);

            cursor = bucket.newCursor();

            while (cursor.hasNext()) {
                bucketLinks.setValue(cursor.currentNode(), link);

                cursor.next();
            }
        }
    }

    public final void reset() {
        graph.releaseNodeProperty(bucketLinks);
        graph.releaseNodeProperty(cells);
    }

    public final boolean isEmpty() {
        return (size == 0);
    }

    /**
     * Empty end buckets are dropped for good. With size zero every bucket is empty, so call this
     * only when isEmpty is false.
     */
    public final DualChainGraph pollFirst() {
        while (((NodeList) buckets.getFirst()).isEmpty()) {
            buckets.removeFirst();
        }

        size -= 1;
        DualChainGraph node = ((NodeList) buckets.getFirst()).removeFirstNode();

        // Both properties are cleared here, so a polled node must not be passed to decreaseKey or
        // increaseKey.
        bucketLinks.setValue(node, null);
        cells.setValue(node, null);

        return node;
    }

    public final DualChainGraph pollLast() {
        while (((NodeList) buckets.getLast()).isEmpty()) {
            buckets.removeLast();
        }

        size -= 1;
        DualChainGraph node = ((NodeList) buckets.getLast()).removeFirstNode();

        bucketLinks.setValue(node, null);
        cells.setValue(node, null);

        return node;
    }

    /**
     * Moves the node to the neighbouring bucket through getSuccessor. Since successor points toward the tail
     * and the buckets are chained in ascending key order, that is the next bucket up. Only
     * from the last bucket is a new one made, numbered index - 1 and put in front of the first.
     */
    public final void decreaseKey(DualChainGraph node) {
        ChainNode cell = (ChainNode) cells.getValue(node);
        ChainNode bucketLink = (ChainNode) bucketLinks.getValue(node);
        Bucket bucket = (Bucket) bucketLink.getValue();
        NodeList nodeList = null;
        ChainNode link;

        if ((link = bucketLink.getSuccessor()) != null) {
            nodeList = (NodeList) link.getValue();

            bucketLinks.setValue(node, link);
        } else {
            nodeList = new Bucket(bucket.index() - 1);

            link = buckets.addFirst(nodeList);

            bucketLinks.setValue(node, link);
        }

        bucket.unlink(cell);
        link = nodeList.addLast(node);

        cells.setValue(node, link);
    }

    /**
     * Moves the node to the neighbouring bucket through getPredecessor, which points toward the head:
     * the next bucket down. Only from the first bucket is a new one made, numbered index + 1
     * and appended after the last.
     */
    public final void increaseKey(DualChainGraph node) {
        ChainNode cell = (ChainNode) cells.getValue(node);
        ChainNode bucketLink = (ChainNode) bucketLinks.getValue(node);
        Bucket bucket = (Bucket) bucketLink.getValue();
        NodeList nodeList = null;
        ChainNode link;

        if ((link = bucketLink.getPredecessor()) != null) {
            nodeList = (NodeList) link.getValue();

            bucketLinks.setValue(node, link);
        } else {
            nodeList = new Bucket(bucket.index() + 1);

            link = buckets.addLast(nodeList);

            bucketLinks.setValue(node, link);
        }

        bucket.unlink(cell);
        link = nodeList.addLast(node);

        cells.setValue(node, link);
    }

    /**
     * Keeps its key so that a new end bucket can be numbered one beyond it.
     */
    static final class Bucket extends NodeList {
        private int index;

        final int index() {
            return index;
        }

        Bucket(int index) {
            this.index = index;
        }
    }
}
