package calralia.core.layout;

/**
 * Places the nodes on one circle around the origin, in the order given by the orderer.
 */
public final class CircularLayout extends AbstractRenderer {
  private ShapeModel graph;
  private ElementCursor nodeOrderer;
  private int padding = 30;
  private double minRadius;

  public CircularLayout() {
    nodeOrderer = new CycleOrderer();
    minRadius = 5.0D;
  }

  @Override
  public final void renderModel(ShapeModel paramShapeModel) {
    graph = paramShapeModel;
    AbstractRenderer.Traverser.applyStyles(paramShapeModel, true);
    ElementCursor orderedNodes = nodeOrderer.orderNodes((Graph) paramShapeModel);
    double d1 = 0.0D;
    ElementCursor nodeCursor = paramShapeModel.nodeCursor();
    while (nodeCursor.hasNext()) {
      d1 = Math.max(d1, maxDimension(nodeCursor.currentNode()));
      nodeCursor.next();
    }
    // The largest node side sets the radius floor, and that floor is never below 5.
    if (d1 < minRadius)
      d1 = minRadius;
    double minimumRadius = d1;
    ElementCursor cursor = orderedNodes;
    CircularLayout layout = this;
    int i = cursor.size();
    double d2 = Math.toRadians(360.0D / i);
    double d3 = 0.0D;
    double[] arcLengths = new double[i];
    cursor.toFirst();
    for (int j = 0; j < i; j++) {
      // Each node's arc is its larger side plus the 30-unit padding.
      arcLengths[j] = (layout.maxDimension(cursor.currentNode()) + layout.padding);
      d3 += arcLengths[j];
      cursor.next();
    }
    double d4 = d3 / i;
    // radius whose circumference fits all arcs, but never below the minimum
    double d5;
    // The circumference 2πr equals the total arc length. For example, four 20-unit nodes give arcs
    // of 50, a total of 200, and r ≈ 31.8.
    if ((d5 = d3 / 6.283185307179586D) < minimumRadius)
      d5 = minimumRadius;
    cursor.toFirst();
    double d8 = 0.0D;
    for (int k = 0; k < i; k++) {
      // d2 / d4 equals 2π / total, so each sector is proportional to its arc and the sectors add
      // up to a full turn. Each node sits mid-sector, starting from angle 0.
      double d7 = d2 / d4 * arcLengths[k];
      double d6 = d8 + d7 / 2.0D;
      double d9 = Math.cos(d6) * d5;
      double d10 = Math.sin(d6) * d5;
      d8 = d6 + d7 / 2.0D;
      layout.graph.setCenter(cursor.currentNode(), d9, d10);
      cursor.next();
    }
  }

  private double maxDimension(DualChainGraph paramDualChainGraph) {
    double d1 = graph.getWidth(paramDualChainGraph);
    double d2 = graph.getHeight(paramDualChainGraph);
    return d1 <= d2 ? d2 : d1;
  }
}
