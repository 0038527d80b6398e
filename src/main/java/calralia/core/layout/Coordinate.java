/*
 * Immutable pair of doubles x and y with value equality, a hash that agrees with it, and an
 * ordering by x and then y. equals accepts any Coordinate, subclasses included, and compares both
 * fields with ==. compareTo casts its argument to Coordinate, so any other type raises a
 * ClassCastException.
 */
package calralia.core.layout;

public class Coordinate
implements Comparable {
    public final double x;
    public final double y;

    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final double getX() {
        return this.x;
    }

    public final double getY() {
        return this.y;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Coordinate)) {
            return false;
        }
        Coordinate coordinate = (Coordinate)object;
        if (coordinate.x == this.x && coordinate.y == this.y) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals counts as the same value.
        long l = Double.doubleToRawLongBits(this.x + 0.0) << 1 ^ Double.doubleToRawLongBits(this.y + 0.0);
        return (int)(l ^ l >> 32);
    }

    /**
     * Returns 0 at once when equals holds. Otherwise x decides, and y is looked at only when
     * neither x is greater. For (1,5) against (1,7) the x values tie and the argument's greater y
     * gives -1.
     */
    @Override
    public int compareTo(Object object) {
        Coordinate coordinate = (Coordinate)object;
        if (this.equals(coordinate)) {
            return 0;
        }
        if (coordinate.x > this.x) {
            return -1;
        }
        if (coordinate.x < this.x) {
            return 1;
        }
        if (coordinate.y > this.y) {
            return -1;
        }
        if (coordinate.y >= this.y) return 0;
        return 1;
    }
}
