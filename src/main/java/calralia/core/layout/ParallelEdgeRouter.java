package calralia.core.layout;

import java.util.Vector;

/**
 * Routes multiple parallel edges between the same pair of nodes.
 * This class detects parallel edges and spreads them apart by moving their paths
 * according to a configured distance.
 */
public final class ParallelEdgeRouter extends GeometryDelegate {

  /**
   * Holds the parallel edges unlinked while the core layout runs.
   */
  private NodeSet pending = new NodeSet();
  private ElementCursor groupsProperty;
  private double spacing = 10;

  @Override
  public final void setShape(ShapeModel shape) {
    // separate parallel edges out
    groupsProperty = shape.createEdgeProperty();
    Graph graph = shape;
    {
      // Maps each neighbour of n to the first edge seen to it. It is cleared again before the next
      // node.
      ElementCursor t = graph.createNodeProperty();
      for (ElementCursor i = graph.nodeCursor(); i.hasNext(); i.next()) {
        DualChainGraph n = i.currentNode();
        for (ElementCursor j = n.iterateAll(); j.hasNext(); j.next()) {
          Edge e = j.currentEdge();
          DualChainGraph s = e.getOpposite(n);
          Edge r = (Edge) t.getValue(s);
          if (r != e) { // valid
            if (r == null) {
              t.setValue(s, e);
            } else { // parallel edge!
              if (groupsProperty.getValue(r) == null) {
                groupsProperty.setValue(r, new NodeSet());
              }
              ((NodeSet) groupsProperty.getValue(r)).add(e);
              pending.pushFirst(e);
              graph.unlinkEdge(e);
            }
          }
        }
        // The property is shared by all nodes, so this node's entries must be reset here.
        ElementCursor j = n.iterateAll();
        while (j.hasNext()) {
          DualChainGraph p = j.currentEdge().getOpposite(n);
          t.setValue(p, null);
          j.next();
        }
      }
      graph.releaseNodeProperty(t);
    }
    // run the core layout
    drawTo(shape);
    // restore the removed parallel edges:
    while (!pending.isEmpty()) graph.addEdge(pending.removeFirstEdge());
    ElementCursor p = groupsProperty;
    {
      ShapeModel g = shape;
      for (ElementCursor i = g.edgeCursor(); i.hasNext(); i.next()) {
        Edge e = i.currentEdge();
        if (p.getValue(e) != null) {
          NodeSet s = (NodeSet) p.getValue(e);
          // Offsets alternate around the first edge. With spacing 10 the sequence is 10, -10, 20,
          // -20, 30.
          double d = spacing;
          {
            for (ElementCursor r = s.newCursor(); r.hasNext(); r.next()) {
              Edge q = r.currentEdge();
              {
                // Consecutive duplicate points are skipped, so count may be smaller than the
                // array.
                Point2D[] pts = new Point2D[g.getFullPath(e).size()];
                int count = 0;
                Point2D pt;
                for (ElementCursor j = g.getFullPath(e).iterator(); j.hasNext(); j.next()) {
                  pt = (Point2D) j.current();
                  if (count > 0 && pt.equals(pts[count - 1])) continue;
                  pts[count++] = new Point2D(pt.getX(), pt.getY());
                }
                // Paths with fewer than two distinct points leave the parallel edge unchanged.
                if (count >= 2) {
                  Vector v2 = null;
                  Vector2D v = new Vector2D(pts[1], pts[0]);
                  v = Vector2D.perpendicular(v);
                  v.scale(d);
                  Point2D pt1, pt0;
                  pt0 = Vector2D.translate(pts[0], v);
                  Line2D hLine = new Line2D(pt0, pt1 = Vector2D.translate(pts[1], v));
                  Vector ints = new Vector(count);
                  // Each interior bend becomes the intersection of consecutive offset segments.
                  // Parallel segments give no intersection, and that bend is dropped.
                  for (int j = 1; j < count - 1; ++j) {
                    Line2D gLine = hLine;
                    v = new Vector2D(pts[j + 1], pts[j]);
                    v = Vector2D.perpendicular(v);
                    v.scale(d);
                    Point2D q1, q0;
                    q0 = Vector2D.translate(pts[j], v);
                    q1 = Vector2D.translate(pts[j + 1], v);
                    hLine = new Line2D(q0, q1);
                    pt = Line2D.intersect(gLine, hLine);
                    if (pt != null) {
                      ints.addElement(new Point2D(pt.getX(), pt.getY()));
                    }
                  }
                  v = new Vector2D(pts[count - 1], pts[count - 2]);
                  v = Vector2D.perpendicular(v);
                  v.scale(d);
                  pt1 = Vector2D.translate(pts[count - 1], v);
                  ObjectSequence ns = new ObjectSequence(ints);
                  // For an edge running the other way, bends are reversed and endpoints swapped so
                  // the path follows that edge's direction.
                  if (e.getSource().equals(q.getSource())) {
                    g.setPoints(q, ns);
                    g.setEndpoints(q, pt0, pt1);
                  } else {
                    g.setPoints(q, ns.reversed());
                    g.setEndpoints(q, pt1, pt0);
                  }
                }
              }
              if ((d < 0)) d -= (spacing);
              d = -d;
            }
          }
        }
      }
    }
    shape.releaseEdgeProperty(groupsProperty);
  }
}
