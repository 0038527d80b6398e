/*
 * Supplies spacing settings and a row-stacking helper to layer-placement strategies. The setters
 * only store values and reset does nothing. layout stores the model in graph before calling the
 * subclass's arrange, so arrange can read graph along with order and the spacing fields.
 * packComponents stacks rows top to bottom with componentGap between them and centers each node
 * vertically in its row, keeping its x.
 */
package calralia.core.layout;

public abstract class AbstractPackingLayout
  implements LayoutStrategy
{
  protected double nodeSpacing = 20.0D;

  private double componentGap = 60.0D;

  protected double margin = 5.0D;

  /**
   * Null until setOrder is called; layout does not set it.
   */
  protected ElementCursor order;
  protected ShapeModel graph;

  @Override
  public final void setMargin(double margin)
  {
    this.margin = margin;
  }

  @Override
  public final void reset()
  {
  }

  @Override
  public final void setNodeSpacing(double spacing)
  {
    nodeSpacing = spacing;
  }

  @Override
  public final void setComponentGap(double gap)
  {
    componentGap = gap;
  }

  @Override
  public final void setOrder(ElementCursor order)
  {
    this.order = order;
  }

  /**
   * Example: if the tallest nodes of two rows are 30 and 10 high, a 10-high node in the first row
   * gets y 10, and the second row starts at y 90 (30 plus the gap of 60).
   */
  public final void packComponents(ShapeModel graph, NodeList[] rows)
  {
    ElementCursor[] cursors = new ElementCursor[rows.length];
    for (int i = 0; i < rows.length; i++) {
      cursors[i] = rows[i].newCursor();
    }
    double[] rowHeights = new double[cursors.length];
    double rowTop = 0.0D;
    for (int j = 0; j < cursors.length; j++) {
      ElementCursor cursor;
      double rowHeight = 0.0D;
      (cursor = cursors[j]).toFirst();
      while (cursor.hasNext()) {
        rowHeight = Math.max(rowHeight, graph.getHeight(cursor.currentNode()));
        cursor.next();
      }
      rowHeights[j] = rowHeight;
      cursor.toFirst();
      // center every node vertically within its row
      while (cursor.hasNext()) {
        double offset = (rowHeights[j] - graph.getHeight(cursor.currentNode())) / 2.0D;
        graph.setLocation(cursor.currentNode(), new Point2D(graph.getX(cursor.currentNode()), rowTop + offset));
        cursor.next();
      }

      rowTop += rowHeights[j] + componentGap;
      cursor.toFirst();
    }
  }

  @Override
  public final void layout(ShapeModel graph, NodeList[] layers)
  {
    this.graph = graph;
    arrange(layers);
  }

  protected abstract void arrange(NodeList[] layers);
}
