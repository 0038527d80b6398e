/*
 * Contract for placing ordered layers: the setters configure spacing, margin, component gap and an
 * order cursor, and then layout receives the model and its layers.
 */
package calralia.core.layout;

public abstract interface LayoutStrategy
{
  public static final Object START_COST_KEY = new Object();

  public static final Object END_COST_KEY = new Object();

  public abstract void layout(ShapeModel graph, NodeList[] layers);

  public abstract void setOrder(ElementCursor order);

  public abstract void setNodeSpacing(double spacing);

  public abstract void setMargin(double margin);

  public abstract void reset();

  public abstract void setComponentGap(double gap);
}
