/*
 * Holds an edge route as an ordered list of points plus start and end offsets. Subclasses decide
 * where createPoint puts a new point, and addPoint passes the current last point, or null when the
 * list is empty. Points and offsets leave as fresh Point2D values, so callers change them only
 * through the setters.
 */
package calralia.core.layout;

public abstract class Path2 implements ElementCursor {
    private Vector2 startOffset;
    private Vector2 endOffset;
    protected LinkedObjectList points;


    public abstract Path2 copy(Path2 path);

    public Path2() {
        initPoints();
        startOffset = new Vector2();
        endOffset = new Vector2();
    }

    /**
     * Only the offsets are copied; the point list starts empty, so points do not carry over to the
     * copy.
     */
    public Path2(Path2 path) {
        initPoints();

        startOffset = path.startOffset.copy();
        endOffset = path.endOffset.copy();
    }

    private void initPoints() {
        points = new LinkedObjectList();
    }

    public abstract Point2 createPoint(double x, double y, Point2 previous);

    private Point2 getPoint2(int index) {
        return (Point2) points.get(index);
    }

    @Override
    public final Point2D getPoint(int index) {
        Point2 point;
        // When the list gives null for the index, the result is null rather than an exception.
        if ((point = getPoint2(index)) != null) {
            return new Point2D(point.x, point.y);
        }
        return null;
    }

    @Override
    public final int size() {
        return points.size();
    }

    @Override
    public final Point2D startOffset() {
        return new Point2D(startOffset.getX(), startOffset.getY());
    }

    @Override
    public final Point2D endOffset() {
        return new Point2D(endOffset.getX(), endOffset.getY());
    }

    @Override
    public final void setStartOffset(Point2D point) {
        startOffset.set(point.getX(), point.getY());
    }

    @Override
    public final void setEndOffset(Point2D point) {
        endOffset.set(point.getX(), point.getY());
    }

    @Override
    public final void setPointAt(int index, double x, double y) {
        Point2 point;
        // An index with no point is ignored, so nothing is added or changed.
        if ((point = getPoint2(index)) != null) {
            point.x = x;
            point.y = y;
        }
    }

    @Override
    public final void addPoint(double x, double y) {
        // On an empty path previous is null, and otherwise it is the current last point.
        createPoint(x, y, points.size() == 0 ? null : (Point2) points.getLast());
    }

    @Override
    public final void clearPoint() {
        points.clear();
    }
}
