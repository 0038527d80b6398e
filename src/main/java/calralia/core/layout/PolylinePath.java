package calralia.core.layout;

public final class PolylinePath extends Path2 {
    @Override
    public final Path2 copy(Path2 path) {
        return new PolylinePath(path);
    }

    @Override
    public final Point2 createPoint(double x, double y, Point2 previous) {
        Point2 point = new Point2(x, y);
        // Inserts right after previous; addPoint passes the last point, so new points are
        // appended.
        points.insertAfter(point, points.findNode(previous));
        return point;
    }

    public PolylinePath() {
    }

    private PolylinePath(Path2 path) {
        super(path);
    }
}
