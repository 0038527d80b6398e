package calralia.core.layout;

/**
 * Shared spacing settings. Subclasses do the actual placement in arrange.
 */
public abstract class AbstractPackingLayout
  implements LayoutStrategy
{
  protected double nodeSpacing = 20.0D;

  private double componentGap = 60.0D;

  protected double margin = 5.0D;

  protected ElementCursor order;
  protected ShapeModel graph;

  @Override
  public final void setMargin(double paramDouble)
  {
    margin = paramDouble;
  }

  @Override
  public final void reset()
  {
  }

  @Override
  public final void setNodeSpacing(double paramDouble)
  {
    nodeSpacing = paramDouble;
  }

  @Override
  public final void setComponentGap(double paramDouble)
  {
    componentGap = paramDouble;
  }

  @Override
  public final void setOrder(ElementCursor paramElementCursor)
  {
    order = paramElementCursor;
  }

  /**
   * Stacks the lists as rows from y = 0 and leaves x unchanged. Each row is as tall as its tallest
   * node, and rows are componentGap apart. For example, rows 40 and 20 high sit at y 0 and 100,
   * and a 10-high node in the second row goes to y 105.
   */
  public final void packComponents(ShapeModel paramShapeModel, NodeList[] paramArrayOfNodeList)
  {
    ElementCursor[] cursors = new ElementCursor[paramArrayOfNodeList.length];
    for (int i = 0; i < paramArrayOfNodeList.length; i++) {
      cursors[i] = paramArrayOfNodeList[i].newCursor();
    }
    ShapeModel graph = paramShapeModel;
    AbstractPackingLayout layout = this;
    double[] d = new double[cursors.length];
    double d2 = 0.0D;
    for (int j = 0; j < cursors.length; j++) {
      ElementCursor cursor;
      double d3 = 0.0D;
      (cursor = cursors[j]).toFirst();
      while (cursor.hasNext()) {
        d3 = Math.max(d3, graph.getHeight(cursor.currentNode()));
        cursor.next();
      }
      d[j] = d3;
      cursor.toFirst();
      // center every node vertically within its row
      while (cursor.hasNext()) {
        double d5 = (d[j] - graph.getHeight(cursor.currentNode())) / 2.0D;
        graph.setLocation(cursor.currentNode(), new Point2D(graph.getX(cursor.currentNode()), d2 + d5));
        cursor.next();
      }

      double d4 = layout.componentGap;
      d2 += d[j] + d4;
      cursor.toFirst();
    }
  }

  @Override
  public final void layout(ShapeModel paramShapeModel, NodeList[] paramArrayOfNodeList)
  {
    // Must be set before arrange, since subclasses read the field.
    graph = paramShapeModel;
    arrange(paramArrayOfNodeList);
  }

  protected abstract void arrange(NodeList[] paramArrayOfNodeList);
}
