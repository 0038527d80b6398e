/*
 * Holds an edge's path as an ordered list of bend points plus a start offset and an end offset,
 * both of which begin at GeometryUtil.ORIGIN. Bends are stored as new Point2D objects built from
 * the given coordinates, while offsets are stored as the objects passed in.
 */
package calralia.core.layout;

import java.util.Vector;

public final class PointPath implements ElementCursor {
    private Vector points;
    private Point2D startOffset;
    private Point2D endOffset;

    public PointPath() {
        this.startOffset = GeometryUtil.ORIGIN;
        this.endOffset = GeometryUtil.ORIGIN;
        this.points = new Vector();
    }

    @Override
    public final int size() {
        return this.points.size();
    }

    @Override
    public final Point2D getPoint(final int index) {
        // elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
        return (Point2D) this.points.elementAt(index);
    }

    @Override
    public final void setPointAt(final int index, final double x, final double y) {
        // Replaces an existing entry; index must be 0..size()-1, otherwise Vector throws
        // ArrayIndexOutOfBoundsException.
        this.points.setElementAt(new Point2D(x, y), index);
    }

    @Override
    public final void addPoint(final double x, final double y) {
        // Appends at the end, so the order of addPoint calls is the order of the path.
        this.points.addElement(new Point2D(x, y));
    }

    @Override
    public final void clearPoint() {
        this.points.removeAllElements();
    }

    @Override
    public final Point2D startOffset() {
        return this.startOffset;
    }

    @Override
    public final Point2D endOffset() {
        return this.endOffset;
    }

    @Override
    public final void setStartOffset(final Point2D startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public final void setEndOffset(final Point2D endOffset) {
        this.endOffset = endOffset;
    }
}
