/*
 * layerMap gives each node its layer number; nodes are bucketed into one array per layer, and each
 * sweep sorts copies of those arrays. The values array is shared state that each step rewrites
 * with positions or barycentre keys before the comparators, both built over this sorter, sort or
 * count. Only the best sweep's arrays are copied back into NodeLists.
 */
package calralia.core.layout;

import java.util.Arrays;

/**
 * Orders the nodes of each layer. Sweeps down and up the layers, sorting each layer by the
 * barycentre of its neighbours in the layer before, and keeps the order with the fewest
 * crossings. It stops when a sweep brings no gain or the time budget runs out; the graph itself
 * is not changed.
 */
final class TimedSorter implements ElementCursor {
    /**
     * Indexed by getIndex(): the sort key of each node, or its position in its layer while
     * crossings are counted.
     */
    double[] values;
    /**
     * Integer.MAX_VALUE milliseconds is about 24.8 days, so without setTimeBudget the clock rarely
     * ends the search.
     */
    private long timeBudget = Integer.MAX_VALUE;

    public final void setTimeBudget(long ms) {
        this.timeBudget = ms;
    }

    @Override
    public final NodeList[] orderLayers(ShapeModel g, ElementCursor layerMap, int layerCount) {
        long deadline = System.currentTimeMillis() + this.timeBudget;
        // Each node's getIndex() must lie in [0, getNodeCount()), and layerMap must give it a
        // layer in [0, layerCount).
        this.values = new double[g.getNodeCount()];
        NodeList[] lists = new NodeList[layerCount];
        for (int i = 0; i < layerCount; i++) {
            lists[i] = new NodeList();
        }
        for (ElementCursor cursor = g.nodeCursor(); cursor.hasNext(); cursor.next()) {
            lists[layerMap.getInt(cursor.currentNode())].addLast(cursor.currentNode());
        }
        DualChainGraph[][] layers = new DualChainGraph[layerCount][];
        for (int i = 0; i < layerCount; i++) {
            layers[i] = (DualChainGraph[]) lists[i].toArray(new DualChainGraph[lists[i].size()]);
        }
        int best = countCrossings(layers, layerMap);
        NodeValueComparator comparator = new NodeValueComparator(this);
        boolean down = true;
        // Two sweeps in a row without a gain end the search.
        int idle = 0;
        // The clock is checked only between sweeps, so the last sweep may run past the deadline;
        // at zero crossings nothing can improve.
        while (best > 0 && idle < 2 && System.currentTimeMillis() < deadline) {
            DualChainGraph[][] trial = new DualChainGraph[layerCount][];
            for (int i = 0; i < layerCount; i++) {
                // Only the arrays are copied, not the nodes, so a sweep that brings no gain leaves
                // layers as they were.
                trial[i] = layers[i].clone();
            }
            for (int k = 1; k < layerCount; k++) {
                // Downward sweeps sort layers 1 to L-1 against the layer above; upward sweeps sort
                // L-2 down to 0 against the layer below, e.g. with L = 3, layer 1 against 2, then
                // 0 against 1.
                int i = down ? k : layerCount - 1 - k;
                int fixed = down ? i - 1 : i + 1;
                setPositions(trial[fixed]);
                // The layer's own positions go in first, so a node without neighbours in the fixed
                // layer keeps its current index as its key.
                setPositions(trial[i]);
                for (DualChainGraph node : trial[i]) {
                    double sum = 0.0D;
                    int n = 0;
                    // Edges in either direction count, and several edges to one neighbour weigh it
                    // more; neighbours at positions 0 and 3 give a key of 1.5.
                    for (ElementCursor edges = node.iterateAll(); edges.hasNext(); edges.next()) {
                        DualChainGraph other = edges.currentEdge().getOpposite(node);
                        if (layerMap.getInt(other) == fixed) {
                            sum += this.values[other.getIndex()];
                            n++;
                        }
                    }
                    // A node without neighbours there keeps its place.
                    if (n > 0) {
                        this.values[node.getIndex()] = sum / n;
                    }
                }
                // Arrays.sort on objects is stable, so equal keys keep their present order.
                Arrays.sort(trial[i], comparator);
            }
            int crossings = countCrossings(trial, layerMap);
            if (crossings < best) {
                best = crossings;
                layers = trial;
                idle = 0;
            } else {
                idle++;
            }
            // Each sweep starts from the best layers found so far.
            down = !down;
        }
        for (int i = 0; i < layerCount; i++) {
            lists[i] = new NodeList();
            for (DualChainGraph node : layers[i]) {
                lists[i].addLast(node);
            }
        }
        return lists;
    }

    private void setPositions(DualChainGraph[] layer) {
        for (int j = 0; j < layer.length; j++) {
            this.values[layer[j].getIndex()] = j;
        }
    }

    /**
     * Edges run from each layer to the next. Listed by source position, and for one source by
     * target position, every pair of edges whose targets come in the other order crosses.
     */
    private int countCrossings(DualChainGraph[][] layers, ElementCursor layerMap) {
        int crossings = 0;
        EdgeValueComparator byTarget = new EdgeValueComparator(this);
        for (int i = 0; i + 1 < layers.length; i++) {
            // values must hold layer i+1's positions while byTarget sorts and compares its edges;
            // sources are taken in the array order of layer i.
            setPositions(layers[i + 1]);
            NodeSet edges = new NodeSet();
            for (DualChainGraph node : layers[i]) {
                NodeSet out = new NodeSet();
                for (ElementCursor cursor = node.iterateLeft(); cursor.hasNext(); cursor.next()) {
                    if (layerMap.getInt(cursor.currentEdge().getTarget()) == i + 1) {
                        out.addLast(cursor.currentEdge());
                    }
                }
                out.sort(byTarget);
                edges.addAll(out);
            }
            Object[] list = edges.toArray();
            for (int j = 0; j < list.length; j++) {
                for (int k = j + 1; k < list.length; k++) {
                    // e.g. sources a then b, with a linked to y at position 1 and b to x at
                    // position 0, list as [a-y, b-x], and 1 > 0 gives one crossing; comparing
                    // every pair makes this quadratic in the edges between two layers.
                    if (byTarget.compare(list[j], list[k]) > 0) {
                        crossings++;
                    }
                }
            }
        }
        return crossings;
    }
}
