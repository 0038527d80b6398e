/*
 * Removes parallel edges before the target layout runs and adds them back afterwards, each one
 * offset beside the edge it duplicates. The first edge seen between two nodes stays in the model.
 * A per-edge property maps that edge to the set of its removed duplicates, which wait in pending
 * until runTarget returns. Each duplicate then gets a copy of its leader's path, shifted sideways
 * on alternating sides at growing distances.
 */
package calralia.core.layout;

import java.util.Vector;

/**
 * Routes multiple parallel edges between the same pair of nodes.
 * This class detects parallel edges and spreads them apart by moving their paths
 * according to a configured distance.
 */
public final class ParallelEdgeRouter extends GeometryDelegate {

  private NodeSet pending = new NodeSet();
  private ElementCursor groupsProperty;
  private double spacing = 10;

  @Override
  public final void runLayout(ShapeModel shape) {
    // separate parallel edges out
    groupsProperty = shape.createEdgeProperty();
    {
      // Maps each neighbour of node to the first edge seen to it. It is cleared again before the next
      // node.
      ElementCursor firstEdges = shape.createNodeProperty();
      for (ElementCursor nodes = shape.nodeCursor(); nodes.hasNext(); nodes.next()) {
        DualChainGraph node = nodes.currentNode();
        for (ElementCursor edges = node.iterateAll(); edges.hasNext(); edges.next()) {
          Edge edge = edges.currentEdge();
          DualChainGraph neighbour = edge.getOpposite(node);
          Edge first = (Edge) firstEdges.getValue(neighbour);
          // An edge equal to the one already recorded for that neighbour is not counted as a
          // duplicate of itself.
          if (first != edge) { // valid
            if (first == null) {
              firstEdges.setValue(neighbour, edge);
            } else { // parallel edge!
              if (groupsProperty.getValue(first) == null) {
                groupsProperty.setValue(first, new NodeSet());
              }
              ((NodeSet) groupsProperty.getValue(first)).add(edge);
              pending.pushFirst(edge);
              // Unlinking takes the duplicate out of the model, so the target layout runs without
              // it.
              shape.unlinkEdge(edge);
            }
          }
        }
        // Clears the neighbour slots set while scanning this node, so the property starts empty
        // for the next node. A removed duplicate shares its neighbour with the first edge, which
        // is still linked, so its slot is cleared as well.
        ElementCursor edges = node.iterateAll();
        while (edges.hasNext()) {
          DualChainGraph neighbour = edges.currentEdge().getOpposite(node);
          firstEdges.setValue(neighbour, null);
          edges.next();
        }
      }
      shape.releaseNodeProperty(firstEdges);
    }
    // run the core layout
    runTarget(shape);
    // restore the removed parallel edges:
    while (!pending.isEmpty()) shape.addEdge(pending.removeFirstEdge());
    {
      for (ElementCursor edges = shape.edgeCursor(); edges.hasNext(); edges.next()) {
        Edge edge = edges.currentEdge();
        if (groupsProperty.getValue(edge) != null) {
          NodeSet group = (NodeSet) groupsProperty.getValue(edge);
          double offset = spacing;
          {
            for (ElementCursor groupCursor = group.newCursor(); groupCursor.hasNext(); groupCursor.next()) {
              Edge parallel = groupCursor.currentEdge();
              {
                Point2D[] points = new Point2D[shape.getFullPath(edge).size()];
                int count = 0;
                Point2D point;
                for (ElementCursor pathPoints = shape.getFullPath(edge).iterator(); pathPoints.hasNext(); pathPoints.next()) {
                  point = (Point2D) pathPoints.current();
                  // Consecutive equal points are skipped so no zero-length segment feeds the
                  // perpendicular step. Only the first count entries of the array are filled.
                  if (count > 0 && point.equals(points[count - 1])) continue;
                  points[count++] = new Point2D(point.getX(), point.getY());
                }
                // With fewer than two distinct points there is no direction to offset along, so
                // the duplicate keeps whatever geometry it had.
                if (count >= 2) {
                  Vector2D normal = new Vector2D(points[1], points[0]);
                  normal = Vector2D.perpendicular(normal);
                  normal.scale(offset);
                  Point2D end, start;
                  start = Vector2D.translate(points[0], normal);
                  Line2D line = new Line2D(start, end = Vector2D.translate(points[1], normal));
                  Vector bends = new Vector(count);
                  for (int i = 1; i < count - 1; ++i) {
                    Line2D previousLine = line;
                    normal = new Vector2D(points[i + 1], points[i]);
                    normal = Vector2D.perpendicular(normal);
                    normal.scale(offset);
                    Point2D to, from;
                    from = Vector2D.translate(points[i], normal);
                    to = Vector2D.translate(points[i + 1], normal);
                    line = new Line2D(from, to);
                    // Each interior bend is where the shifted previous segment meets the shifted
                    // next segment. When intersect returns null, that bend is left out.
                    point = Line2D.intersect(previousLine, line);
                    if (point != null) {
                      bends.addElement(new Point2D(point.getX(), point.getY()));
                    }
                  }
                  normal = new Vector2D(points[count - 1], points[count - 2]);
                  normal = Vector2D.perpendicular(normal);
                  normal.scale(offset);
                  end = Vector2D.translate(points[count - 1], normal);
                  ObjectSequence bendSequence = new ObjectSequence(bends);
                  // A duplicate that runs the other way gets the bends reversed and its endpoints
                  // swapped, so its path still starts at its own source.
                  if (edge.getSource().equals(parallel.getSource())) {
                    shape.setPoints(parallel, bendSequence);
                    shape.setEndpoints(parallel, start, end);
                  } else {
                    shape.setPoints(parallel, bendSequence.reversed());
                    shape.setEndpoints(parallel, end, start);
                  }
                }
              }
              // With spacing 10 the offsets used are 10, -10, 20, -20, 30. After 10 the sign
              // simply flips to -10. After -10 the value first drops to -20 and then flips to 20,
              // and so on, so each side gets the next distance out.
              if ((offset < 0)) offset -= (spacing);
              offset = -offset;
            }
          }
        }
      }
    }
    shape.releaseEdgeProperty(groupsProperty);
  }
}
