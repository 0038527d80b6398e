/*
 * Coordinate that adds two ordering keys, primary and secondary. Two instances are equal only when
 * both are ExtendedCoordinate and all four values match with ==. Ordering compares primary, then
 * secondary, and only then falls back to Coordinate's x-then-y order.
 */
package calralia.core.layout;

public final class ExtendedCoordinate
extends Coordinate {
    public final double primary;
    public final double secondary;

    public ExtendedCoordinate(double primary, double secondary, double x, double y) {
        super(x, y);
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final int hashCode() {
        // The signed right shift of primary's bits keeps equal primary and secondary from
        // cancelling to zero. The result is combined with the Coordinate hash shifted left one.
        // Adding 0.0 turns -0.0 into 0.0, as in Coordinate.
        long l = Double.doubleToRawLongBits(this.primary + 0.0) >> 1 ^ Double.doubleToRawLongBits(this.secondary + 0.0);
        l ^= l >> 32;
        return super.hashCode() << 1 ^ (int)l;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ExtendedCoordinate)) {
            return false;
        }
        ExtendedCoordinate extendedCoordinate = (ExtendedCoordinate)object;
        if (extendedCoordinate.primary == this.primary && extendedCoordinate.secondary == this.secondary && extendedCoordinate.getX() == this.getX() && extendedCoordinate.getY() == this.getY()) {
            return true;
        }
        return false;
    }

    /**
     * Casts its argument to ExtendedCoordinate. Example: primary 1 against 1 and secondary 5
     * against 7 gives -1 without looking at x or y.
     */
    @Override
    public final int compareTo(Object object) {
        ExtendedCoordinate extendedCoordinate = (ExtendedCoordinate)object;
        if (this.primary < extendedCoordinate.primary) {
            return -1;
        }
        if (this.primary > extendedCoordinate.primary) {
            return 1;
        }
        if (this.secondary < extendedCoordinate.secondary) {
            return -1;
        }
        if (this.secondary > extendedCoordinate.secondary) {
            return 1;
        }
        // Reached only with equal primary and secondary. The inherited compareTo first calls
        // equals, which runs this class's version, so the result is 0 when x and y also match.
        return super.compareTo(object);
    }
}
