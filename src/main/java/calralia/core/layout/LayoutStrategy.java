package calralia.core.layout;

public abstract interface LayoutStrategy
{
  /**
   * Distinct marker objects, compared by identity only.
   */
  public static final Object VALUE_ONE = new Object();

  public static final Object VALUE_ZERO = new Object();

  public abstract void layout(ShapeModel paramShapeModel, NodeList[] paramArrayOfNodeList);

  public abstract void setOrder(ElementCursor paramElementCursor);

  public abstract void setNodeSpacing(double paramDouble);

  public abstract void setMargin(double paramDouble);

  public abstract void reset();

  public abstract void setComponentGap(double paramDouble);
}
