/*
 * Wraps one byte as an edge flag. The static getters read the flag for an edge from the shape
 * model's source or target flag property. `of` turns a byte back into one of the two shared
 * instances.
 */
package calralia.core.layout;

/**
 * Byte-valued flag stored per edge in the shape model's properties.
 */
public final class EdgeFlag
{
  private static final EdgeFlag FORWARD = new EdgeFlag((byte) 1);
  private static final EdgeFlag BACKWARD = new EdgeFlag((byte) 2);

  public static boolean isSupported()
  {
    return false;
  }

  public final byte getValue()
  {
    return value;
  }

  public final boolean isForward()
  {
    if (value == 1) return true;
    return false;
  }

  public final boolean isBackward()
  {
    if (value == 2) return true;
    return false;
  }

  public final boolean isLeft()
  {
    if (value == 4) return true;
    return false;
  }

  public final boolean isRight()
  {
    if (value == 8) return true;
    return false;
  }

  public final boolean isNone()
  {
    if (value == 0) return true;
    return false;
  }

  public static EdgeFlag getSourceFlag(ShapeModel shape, Edge edge)
  {
    // A missing property gives null. Otherwise the stored value is cast, so a value of another
    // type there fails with a ClassCastException.
    ElementCursor edgeFlags = shape.getProperty(GeometryUtil.SOURCE_FLAGS);
    if (edgeFlags == null) return null;
    else return (EdgeFlag) edgeFlags.getValue(edge);
  }

  public static EdgeFlag getTargetFlag(ShapeModel shape, Edge edge)
  {
    ElementCursor edgeFlags = shape.getProperty(GeometryUtil.TARGET_FLAGS);
    if (edgeFlags == null) return null;
    else return (EdgeFlag) edgeFlags.getValue(edge);
  }

  private EdgeFlag(byte value)
  {
    this.value = value;
  }

  private byte value;

  /**
   * Only 1 and 2 map to an instance, and each call returns the same shared object, so flags can be
   * compared by identity. Any other byte, including 0, gives null.
   */
  public static EdgeFlag of(byte b)
  {
    switch(b){
      case 1:
        return FORWARD;
      case 2:
        return BACKWARD;
      default:
        return null;
    }
  }
}
