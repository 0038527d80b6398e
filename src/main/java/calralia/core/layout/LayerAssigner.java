package calralia.core.layout;

/**
 * Gives each node a layer one past its highest predecessor, then turns edges whose source layer
 * exceeds their target layer.
 */
public final class LayerAssigner implements ElementCursor {
    @Override
    public final int assignLayers(ShapeModel graph, ElementCursor layerMap, NodeSet reversedEdges) {
        NodeList order = GraphTraversal.topologicalOrder(graph);
        // Reversing the topological order visits predecessors before the nodes they point to, so
        // their layers are already set.
        order.reverse();
        int maxLayer = 0;
        ElementCursor nodes = order.newCursor();

        while(nodes.hasNext()) {
            // -1 marks a layer not yet set; a node without predecessors ends on layer -1 + 1 = 0.
            layerMap.setInt(nodes.currentNode(), -1);
            nodes.next();
        }

        nodes = order.newCursor();

        while(nodes.hasNext()) {
            DualChainGraph node = nodes.currentNode();
            int layer = -1;

            ElementCursor predecessors;
            for(predecessors = node.iterateRightEnds(); predecessors.hasNext(); predecessors.next()) {
                layer = Math.max(layer, layerMap.getInt(predecessors.currentNode()));
            }

            layerMap.setInt(node, layer + 1);
            maxLayer = Math.max(maxLayer, layer + 1);
            nodes.next();
        }

        // Layers run from 0 to maxLayer, so an empty graph still reports one layer.
        int layerCount = maxLayer + 1;
        NodeSet reversed = new NodeSet();

        // Turn around every edge that points from a higher layer to a lower one
        Edge edge;
        for(ElementCursor edges = graph.edgeCursor(); edges.hasNext(); edges.next()) {
            edge = edges.currentEdge();
            if (layerMap.getInt(edge.getSource()) > layerMap.getInt(edge.getTarget())) {
                Graph.swapEnds(edge);
                reversed.add(edge);
            }
        }

        // The turned edges are gathered first, then added to reversedEdges in one step.
        reversedEdges.addAll(reversed);
        return layerCount;
    }
}
