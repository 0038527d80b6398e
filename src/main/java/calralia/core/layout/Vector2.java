/*
 * A mutable pair of doubles starting at zero that Path2 uses for its offsets; copy gives a
 * separate duplicate, so copied paths never share an offset object.
 */
package calralia.core.layout;

public final class Vector2 {
    private double x;
    private double y;

    public final Vector2 copy() {
        return new Vector2(x, y);
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public final void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    private Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2() {
        this(0.0D, 0.0D);
    }
}
