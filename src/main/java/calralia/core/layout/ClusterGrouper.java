/*
 * Keeps per-node member lists and per-edge edge sets as graph properties. computeClusters numbers
 * each node's member list in node order and records, for that node, the outgoing edges of its
 * members whose targets share that number. propagateCluster spreads ownership of an edge set over
 * hub nodes, depth first, through the sets that own their incident edges.
 */
package calralia.core.layout;

import java.util.Hashtable;

final class ClusterGrouper extends GeometryStore {
  private ElementCursor nodeClusters;
  /**
   * Created by the first computeClusters call and reused by later calls.
   */
  ElementCursor clusterEdgeSets;
  private ElementCursor edgeClusters;
  Graph graph;

  public ClusterGrouper(Graph graph) {
    this.graph = graph;
    nodeClusters = createNodeProperty();
    edgeClusters = createEdgeProperty();
  }

  final NodeList getNodeCluster(DualChainGraph node) {
    return (NodeList) nodeClusters.getValue(node);
  }

  final void setNodeCluster(DualChainGraph node, NodeList members) {
    nodeClusters.setValue(node, members);
  }

  /**
   * Expects a member list to be set for every node. Numbers from earlier clusters stay in the
   * array, so an edge to a node tagged by another cluster is left out. Example: if the first list
   * is {a, b} and a has edges to b and c, only a→b is kept.
   */
  public final void computeClusters() {
    if (clusterEdgeSets == null)
      clusterEdgeSets = createNodeProperty();
    // Indexed by getIndex(). Cluster numbers start at 1, so 0 marks a node no cluster has
    // tagged yet.
    int[] clusterNumbers = new int[graph.getNodeSize() + 1];
    int i = 1;
    ElementCursor nodeCursor = nodeCursor();
    while (nodeCursor.hasNext()) {
      NodeList members;
      ElementCursor memberCursor = (members = getNodeCluster(nodeCursor.currentNode())).newCursor();
      // tag every member with the number of its cluster
      while (memberCursor.hasNext()) {
        clusterNumbers[memberCursor.currentNode().getIndex()] = i;
        memberCursor.next();
      }
      NodeSet innerEdges = new NodeSet();
      memberCursor = members.newCursor();
      // collect the edges whose target carries the same cluster number as their source
      while (memberCursor.hasNext()) {
        DualChainGraph member = memberCursor.currentNode();
        int clusterNumber = clusterNumbers[member.getIndex()];
        ElementCursor edgeCursor = member.iterateLeft();
        while (edgeCursor.hasNext()) {
          Edge edge;
          if (clusterNumbers[(edge = edgeCursor.currentEdge()).getTarget().getIndex()] == clusterNumber)
            innerEdges.addLast(edge);
          edgeCursor.next();
        }
        memberCursor.next();
      }
      clusterEdgeSets.setValue(nodeCursor.currentNode(), innerEdges);
      nodeCursor.next();
      i++;
    }
  }

  final NodeSet getEdgeCluster(Edge edge) {
    return (NodeSet) edgeClusters.getValue(edge);
  }

  final void setEdgeCluster(Edge edge, NodeSet edgeSet) {
    edgeClusters.setValue(edge, edgeSet);
  }

  final void propagateCluster(NodeSet edgeSet, ElementCursor isHub, ElementCursor edgeOwner, Hashtable visited, ElementCursor nodeOwner) {
    // The visited table ends the recursion, so each edge set is walked at most once per table,
    // even through cycles.
    if (visited.containsKey(edgeSet))
      return;
    visited.put(edgeSet, Boolean.TRUE);
    DualChainGraph[] ends = new DualChainGraph[2];
    ElementCursor edgeCursor = edgeSet.newCursor();
    while (edgeCursor.hasNext()) {
      ElementCursor adjacentCursor;
      Edge edge = edgeCursor.currentEdge();
      ends[0] = edge.getSource();
      ends[1] = edge.getTarget();
      for (int i = 0; i < 2; i++) {
        DualChainGraph node = ends[i];
        // Only hubs without an owner are expanded. A set with a single edge does not claim the
        // node, so a larger set reached later can still claim it.
        if ((!isHub.getBoolean(node)) || (nodeOwner.getValue(node) != null))
          continue;
        if (edgeSet.size() > 1)
          nodeOwner.setValue(node, edgeSet);
        adjacentCursor = node.iterateAll();
        while (adjacentCursor.hasNext()) {
          propagateCluster((NodeSet) edgeOwner.getValue(adjacentCursor.currentEdge()), isHub, edgeOwner, visited, nodeOwner);
          adjacentCursor.next();
        }
      }
      edgeCursor.next();
    }
  }
}
