package calralia.core.layout;

public abstract class Path2 implements ElementCursor {
    private Vector2 startPoint;
    private Vector2 endPoint;
    protected LinkedObjectList points;


    public abstract Path2 copy(Path2 path);

    public Path2() {
        initPoints();
        startPoint = new Vector2();
        endPoint = new Vector2();
    }

    /**
     * Copies only the start and end points; the new path starts with no bend points.
     */
    public Path2(Path2 path) {
        initPoints();

        startPoint = path.startPoint.copy();
        endPoint = path.endPoint.copy();
    }

    private void initPoints() {
        points = new LinkedObjectList();
    }

    public abstract Point2 createPoint(double x, double y, Point2 previous);

    private Point2 getPoint2(int index) {
        return (Point2) points.get(index);
    }

    /**
     * Returns a new Point2D, so changing it leaves the path as it is; use setPointAt to move a
     * point.
     */
    @Override
    public final Point2D getPoint(int index) {
        Point2 point;
        if ((point = getPoint2(index)) != null) {
            return new Point2D(point.x, point.y);
        }
        return null;
    }

    /**
     * Returns the number of bend points.
     */
    @Override
    public final int size() {
        return points.size();
    }

    @Override
    public final Point2D startPoint() {
        return new Point2D(startPoint.getX(), startPoint.getY());
    }

    @Override
    public final Point2D endPoint() {
        return new Point2D(endPoint.getX(), endPoint.getY());
    }

    @Override
    public final void setStartPoint(Point2D point) {
        startPoint.set(point.getX(), point.getY());
    }

    @Override
    public final void setEndPoint(Point2D point) {
        endPoint.set(point.getX(), point.getY());
    }

    /**
     * Moves the stored point in place; nothing happens when no point is stored at index.
     */
    @Override
    public final void setPointAt(int index, double x, double y) {
        Point2 point;
        if ((point = getPoint2(index)) != null) {
            point.x = x;
            point.y = y;
        }
    }

    @Override
    public final void addPoint(double x, double y) {
        // Passes the current last point, or null when the path is empty, so the new point follows
        // the others.
        createPoint(x, y, points.size() == 0 ? null : (Point2) points.getLast());
    }

    @Override
    public final void clearPoint() {
        points.clear();
    }
}
