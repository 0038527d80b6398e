/*
 * Places every node on one circle, in the order the cycle orderer returns, by setting each center
 * from an angle and a radius. Each node's angular sector is proportional to its larger side plus
 * padding, so bigger nodes get more of the circle. The radius is just large enough for the summed
 * arcs, but never smaller than the largest node side.
 */
package calralia.core.layout;

public final class CircularLayout extends AbstractRenderer {
  private ShapeModel graph;
  private ElementCursor nodeOrderer;
  private int padding = 30;
  /**
   * Floor for the largest node side, which in turn is the floor for the radius.
   */
  private double minRadius;

  public CircularLayout() {
    nodeOrderer = new CycleOrderer();
    minRadius = 5.0D;
  }

  @Override
  public final void renderModel(ShapeModel model) {
    graph = model;
    AbstractRenderer.Traverser.applyStyles(model, true);
    ElementCursor orderedNodes = nodeOrderer.orderNodes((Graph) model);
    double largestSide = 0.0D;
    ElementCursor nodeCursor = model.nodeCursor();
    while (nodeCursor.hasNext()) {
      largestSide = Math.max(largestSide, maxDimension(nodeCursor.currentNode()));
      nodeCursor.next();
    }
    if (largestSide < minRadius)
      largestSide = minRadius;
    // Example: three nodes with larger sides 10, 20 and 30 give arcs 40, 50 and 60, for a total of
    // 150. Since 150 / 2π is about 23.9, which is below the largest side of 30, the radius becomes
    // 30.
    double minimumRadius = largestSide;
    int count = orderedNodes.size();
    double evenSector = Math.toRadians(360.0D / count);
    double totalArc = 0.0D;
    double[] arcLengths = new double[count];
    orderedNodes.toFirst();
    for (int j = 0; j < count; j++) {
      arcLengths[j] = (maxDimension(orderedNodes.currentNode()) + padding);
      totalArc += arcLengths[j];
      orderedNodes.next();
    }
    double meanArc = totalArc / count;
    // radius whose circumference fits all arcs, but never below the minimum
    double radius;
    if ((radius = totalArc / (2 * Math.PI)) < minimumRadius)
      radius = minimumRadius;
    orderedNodes.toFirst();
    double sectorStart = 0.0D;
    for (int k = 0; k < count; k++) {
      // evenSector / meanArc equals 2π / total, so each sector is proportional to its arc and the
      // sectors add up to a full turn. Each node sits mid-sector, starting from angle 0.
      double sector = evenSector / meanArc * arcLengths[k];
      double angle = sectorStart + sector / 2.0D;
      double x = Math.cos(angle) * radius;
      double y = Math.sin(angle) * radius;
      sectorStart = angle + sector / 2.0D;
      graph.setCenter(orderedNodes.currentNode(), x, y);
      orderedNodes.next();
    }
  }

  /**
   * Returns the larger of width and height, which is the size each node is treated as having on
   * the circle.
   */
  private double maxDimension(DualChainGraph node) {
    double width = graph.getWidth(node);
    double height = graph.getHeight(node);
    return width <= height ? height : width;
  }
}
