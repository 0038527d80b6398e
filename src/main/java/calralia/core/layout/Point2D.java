package calralia.core.layout;

public final class Point2D
implements Comparable {
    public final double x;
    public final double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final double getX() {
        return this.x;
    }

    public final double getY() {
        return this.y;
    }

    /**
     * Compares exactly, with no tolerance.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Point2D)) {
            return false;
        }
        Point2D point2D = (Point2D)object;
        if (point2D.x == this.x && point2D.y == this.y) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // x's bits are shifted left one before the XOR, so swapping x and y usually changes the
        // hash. The high half is then folded into the low. Adding 0.0 turns -0.0 into 0.0, which
        // equals counts as the same value.
        long l = Double.doubleToRawLongBits(this.x + 0.0) << 1 ^ Double.doubleToRawLongBits(this.y + 0.0);
        return (int)(l >> 32 ^ l);
    }

    /**
     * Orders by x, then y. Throws ClassCastException for anything that is not a Point2D.
     */
    @Override
    public final int compareTo(Object object) {
        if (this == object) {
            return 0;
        }
        Point2D point2D = (Point2D)object;
        if (this.x < point2D.x) {
            return -1;
        }
        if (this.x > point2D.x) {
            return 1;
        }
        if (this.y < point2D.y) {
            return -1;
        }
        if (this.y <= point2D.y) return 0;
        return 1;
    }
}
