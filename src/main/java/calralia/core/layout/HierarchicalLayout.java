/*
 * Lays out a model in layers. It assigns layers, splits edges that span several layers into chains
 * of 1×1 dummy nodes, and then orders, packs and places the layers. Afterwards it gives the
 * original edges the points of their chains, removes the dummies, drops nearly straight bends and
 * turns reversed edges back. Three graph properties carry state between these steps and are
 * released at the end: the layer of each node, the replaced edge of each dummy, and a reversed
 * flag for each edge.
 */
package calralia.core.layout;

import java.util.Vector;

public final class HierarchicalLayout extends AbstractRenderer
{
  private long startTime;
  /**
   * In milliseconds, measured from startTime; the ordering step gets whatever is left after the
   * earlier steps.
   */
  private long timeLimit = Integer.MAX_VALUE;

  private double componentGap = 60.0D;
  private double nodeSpacing = 20.0D;
  private double margin = 20.0D;
  private double padding = 20.0D;

  private ElementCursor layerer;
  private ElementCursor orderer;
  private LayoutStrategy packer;

  public HierarchicalLayout()
  {
    this.layerer = new LayerAssigner();
    this.orderer = new TimedSorter();
    this.packer = new CoordinateAssigner();
  }

  @Override
  public final void renderModel(ShapeModel graph)
  {
    this.startTime = System.currentTimeMillis();
    AbstractRenderer.Traverser.applyStyles(graph, false);
    ElementCursor layerMap = graph.createNodeProperty();
    // A non-null value marks a node as a dummy and gives the edge it replaces; the packer also
    // receives this map as its order.
    ElementCursor dummyMap = graph.createNodeProperty();
    ElementCursor reversedMap = graph.createEdgeProperty();
    NodeSet reversedEdges = new NodeSet();
    HierarchyLayouter layouter;
    (layouter = new HierarchyLayouter(graph, layerMap, dummyMap, reversedMap))
      .setSpacing(margin);
    this.packer.setNodeSpacing(nodeSpacing);
    this.packer.setComponentGap(componentGap);
    this.packer.setMargin(margin);
    this.packer.reset();
    this.packer.setOrder(dummyMap);
    // Returns the layer count and fills reversedEdges with the edges it turned around.
    int layerCount = this.layerer.assignLayers(graph, layerMap, reversedEdges);
    // swap the offsets of the edges the layering turned around
    ElementCursor cursor = reversedEdges.newCursor();
    while (cursor.hasNext()) {
      Edge edge = cursor.currentEdge();
      reversedMap.setBoolean(edge, true);
      Point2D startOffset = graph.getStartOffset(edge);
      graph.setStartOffset(edge, graph.getEndOffset(edge));
      graph.setEndOffset(edge, startOffset);
      cursor.next();
    }
    // split edges spanning several layers into chains through dummy nodes
    NodeSet allEdges = new NodeSet();
    ElementCursor edgeCursor = graph.edgeCursor();
    while (edgeCursor.hasNext()) {
      allEdges.add(edgeCursor.currentEdge());
      edgeCursor.next();
    }
    ElementCursor listCursor;
    (listCursor = allEdges.newCursor()).toLast();
    while (listCursor.hasNext()) {
      DualChainGraph source = listCursor.currentEdge().getSource();
      DualChainGraph target = listCursor.currentEdge().getTarget();
      int span;
      // Example: a source in layer 2 and a target in layer 5 give a span of 3 and two dummies in
      // layers 3 and 4, linked source → d1 → d2 → target. The first segment keeps the original
      // start offset and the last keeps the end offset. The original edge is removed but is still
      // held in dummyMap.
      if ((span = layerMap.getInt(target) - layerMap.getInt(source)) > 1) {
        DualChainGraph dummy = null;
        DualChainGraph last = source;
        for (; span > 1; span--) {
          dummy = graph.createNode();
          graph.setSize(dummy, 1.0D, 1.0D);
          graph.setLocation(dummy, GeometryUtil.ORIGIN);
          Edge segment = graph.createEdge(last, dummy);
          if (last == source)
            graph.setStartOffset(segment, graph.getStartOffset(listCursor.currentEdge()));
          layerMap.setInt(dummy, layerMap.getInt(last) + 1);
          dummyMap.setValue(dummy, listCursor.currentEdge());
          last = dummy;
        }
        graph.setEndOffset(graph.createEdge(dummy, target), graph.getEndOffset(listCursor.currentEdge()));
        graph.removeEdge(listCursor.currentEdge());
      }
      listCursor.previous();
    }
    int orderLayerCount = layouter.prepareOrdering(layerCount);
    if (this.orderer instanceof TimedSorter) {
      TimedSorter sorter = (TimedSorter) this.orderer;
      long elapsed = System.currentTimeMillis() - this.startTime;
      sorter.setTimeBudget(this.timeLimit - elapsed);
    }
    NodeList[] layers = layouter.layoutLayers(
      layouter.restoreBends(this.orderer.orderLayers(graph, layerMap, orderLayerCount)));
    this.packer.layout(graph, layers);
    layouter.assignCoordinates(
      layouter.clearSpacing(layers));
    // put the original edges back and route them along their dummy chains
    ElementCursor nodeCursor = graph.nodeCursor();
    while (nodeCursor.hasNext()) {
      DualChainGraph node = nodeCursor.currentNode();
      Edge original;
      // Adding the original edge back right away makes containsEdge true, so the other dummies of
      // the same chain skip it and each chain is rebuilt once.
      if ((original = (Edge) dummyMap.getValue(node)) != null && !graph.containsEdge(original)) {
        // Follows the source of each first iterateRight edge until the next node is not a dummy,
        // which leaves node at the first dummy of the chain.
        for (DualChainGraph predecessor = node.iterateRight().currentEdge().getSource(); dummyMap.getValue(predecessor) != null; predecessor = predecessor.iterateRight().currentEdge().getSource())
        {
          node = predecessor;
        }
        graph.addEdge(original);
        Edge segment = node.rightHead();
        LinkedObjectList points = new LinkedObjectList();
        // Collects points while the segment's target is a dummy; the segment into the real target
        // is added after the loop. An end point equal to its start is not repeated.
        for (; dummyMap.getValue(segment.getTarget()) != null; segment = segment.getTarget().leftHead()) {
          Point2D start = graph.getStartPoint(segment);
          points.add(start);
          points.appendAll(graph.getPointArray(segment));
          Point2D end;
          if (!(end = graph.getEndPoint(segment)).equals(start))
            points.add(end);
        }
        Point2D start = graph.getStartPoint(segment);
        points.add(start);
        points.appendAll(graph.getPointArray(segment));
        Point2D end;
        if (!(end = graph.getEndPoint(segment)).equals(start))
          points.add(end);
        graph.setPoints(original, points);
      }

      nodeCursor.next();
    }
    // Dummies are removed only after every chain is rebuilt, because the rebuild reads their
    // segments' points.
    ElementCursor dummyCursor = graph.nodeCursor();
    while (dummyCursor.hasNext()) {
      if (dummyMap.getValue(dummyCursor.currentNode()) != null) {
        graph.removeNode(dummyCursor.currentNode());
      }
      dummyCursor.next();
    }
    // drop bend points lying (almost) on the line through their neighbours
    ElementCursor pathCursor = graph.edgeCursor();
    while (pathCursor.hasNext()) {
      Edge edge = pathCursor.currentEdge();
      ElementCursor bends;
      if ((bends = graph.getEdgeGeometry(edge)).size() > 0) {
        Vector vector = new Vector<>(bends.size());
        ElementCursor pointCursor;
        Point2D first = (Point2D) (pointCursor = graph.getFullPath(edge).iterator()).current();
        pointCursor.next();
        double x0 = first.getX();
        double y0 = first.getY();
        if (pointCursor.hasNext()) {
          Point2D middle;
          double x1 = (middle = (Point2D) pointCursor.current()).getX();
          double y1 = middle.getY();
          pointCursor.next();
          while (pointCursor.hasNext()) {
            Point2D next;
            double x2 = (next = (Point2D) pointCursor.current()).getX();
            double y2 = next.getY();
            // Finds the x of the line from the anchor to the next point at the middle point's y,
            // and keeps the middle point if it is at least 1 away; a kept point becomes the new
            // anchor. Example: (0,0), (5,10), (10,20) gives |−5 + 10 − 5| = 0, so (5,10) is
            // dropped.
            if (Math.abs((x0 - x2) * (y1 - y2) / (y0 - y2) + x2 - x1) >= 1.0D) {
              vector.add(middle);
              x0 = x1;
              y0 = y1;
            }
            middle = next;
            x1 = x2;
            y1 = y2;
            pointCursor.next();
          }
        }
        // The stored points are replaced only when at least one bend was dropped.
        if (vector.size() < bends.size()) {
          graph.setPoints(edge, new ObjectSequence(vector));
        }
      }

      pathCursor.next();
    }
    // Runs after all routing, so reversed edges end with their original direction and matching
    // points.
    restoreEdgePoints(graph, reversedEdges);
    layouter.dispose();
    graph.releaseEdgeProperty(reversedMap);
    graph.releaseNodeProperty(dummyMap);
    graph.releaseNodeProperty(layerMap);
  }

  /**
   * The endpoints are read before swapEnds, then swapped, and the bend list is reversed to
   * match.
   */
  private static void restoreEdgePoints(ShapeModel graph, NodeSet edges)
  {
    ElementCursor cursor = edges.newCursor();
    while (cursor.hasNext()) {
      Edge edge = cursor.currentEdge();
      Point2D startPoint = graph.getStartPoint(edge);
      Point2D endPoint = graph.getEndPoint(edge);
      ShapeModel.swapEnds(edge);
      graph.setPoints(edge, graph.getPointList(edge).reversed());
      graph.setEndPoint(edge, startPoint);
      graph.setStartPoint(edge, endPoint);
      cursor.next();
    }
  }
}
