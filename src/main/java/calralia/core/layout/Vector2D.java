/*
 * Mutable 2D displacement between two points, used to shift a point, scale in place, or get a unit
 * normal.
 */
package calralia.core.layout;

public final class Vector2D {
    private double dx;
    private double dy;

    private Vector2D(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Points from from to to: to at (4,6) and from at (1,2) give (3,4).
     */
    public Vector2D(Point2D to, Point2D from) {
        this.dx = to.getX() - from.getX();
        this.dy = to.getY() - from.getY();
    }

    public static Point2D translate(Point2D point2D, Vector2D vector2D) {
        return new Point2D(point2D.getX() + vector2D.dx, point2D.getY() + vector2D.dy);
    }

    public final void scale(double factor) {
        this.dx *= factor;
        this.dy *= factor;
    }

    // Unit vector perpendicular to the given one.
    public static Vector2D perpendicular(Vector2D vector2D) {
        // Example: (3,4) has length 5 and gives (-0.8, 0.6); a zero vector divides 0 by 0 and
        // gives NaN parts.
        double length = Math.sqrt(vector2D.dx * vector2D.dx + vector2D.dy * vector2D.dy);
        return new Vector2D(-vector2D.dy / length, vector2D.dx / length);
    }
}
