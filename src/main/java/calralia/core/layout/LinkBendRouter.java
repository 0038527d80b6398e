/*
 * Runs a target layout while the source and target flag properties are replaced by BendPointMapper
 * cursors that read through to the originals. Every node centre and every edge geometry is written
 * back with its own values before and after the target runs. Afterwards the original properties
 * are put back and the fields are cleared for the next call.
 */
package calralia.core.layout;

public final class LinkBendRouter
    extends GeometryDelegate {
  private ElementCursor forwardBends;
  private ElementCursor backwardBends;
  private ElementCursor forwardMapper;
  private ElementCursor backwardMapper;

  @Override
  public final void runLayout(ShapeModel shape) {
    reapplyGeometry(shape);
    forwardBends = shape.getProperty(GeometryUtil.SOURCE_FLAGS);
    if (forwardBends != null) {
      forwardMapper = new BendPointMapper(forwardBends);
      shape.putProperty(GeometryUtil.SOURCE_FLAGS, forwardMapper);
    }
    backwardBends = shape.getProperty(GeometryUtil.TARGET_FLAGS);
    if (backwardBends != null) {
      backwardMapper = new BendPointMapper(backwardBends);
      shape.putProperty(GeometryUtil.TARGET_FLAGS, backwardMapper);
    }
    // The target step is skipped when no target is set, but both geometry passes and the property
    // swap still happen.
    if (getTarget() != null) runTarget(shape);
    reapplyGeometry(shape);
    if (forwardBends != null) {
      shape.putProperty(GeometryUtil.SOURCE_FLAGS, forwardBends);
      forwardBends = null;
      forwardMapper = null;
    }
    if (backwardBends != null) {
      shape.putProperty(GeometryUtil.TARGET_FLAGS, backwardBends);
      backwardBends = null;
      backwardMapper = null;
    }
  }

  /**
   * Reads each node centre, both edge offsets and every bend point, and sets each one again with
   * the value just read.
   */
  private static void reapplyGeometry(ShapeModel shape) {
    {
      for (ElementCursor cursor = shape.nodeCursor(); cursor.hasNext(); cursor.next()) {
        Point2D point = shape.getCenter(cursor.currentNode());
        shape.setCenter(cursor.currentNode(), point);
      }
    }
    {
      for (ElementCursor cursor = shape.edgeCursor(); cursor.hasNext(); cursor.next()) {
        ElementCursor geometry = shape.getGeometry(cursor.currentEdge());
        Point2D point = geometry.startOffset();
        geometry.setStartOffset(point);
        geometry.setEndOffset(geometry.endOffset());
        // geometry.size() is used as the bend point count.
        for (int j = 0; j < geometry.size(); ++j) {
          point = geometry.getPoint(j);
          geometry.setPointAt(j, point.getX(), point.getY());
        }
      }
    }
  }

  final class BendPointMapper extends AbstractCursor {

    @Override
    public final Object getValue(Object target) {
      // Forwards the lookup to the wrapped cursor and casts the result to EdgeFlag, so a stored
      // value of another type fails here.
      return (EdgeFlag) bends.getValue(target);
    }

    BendPointMapper(ElementCursor bends) {
      this.bends = bends;
    }

    private ElementCursor bends;
  }
}
