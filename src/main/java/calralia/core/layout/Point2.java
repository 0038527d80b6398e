/*
 * A mutable pair of coordinates that Path2 reads and writes directly inside the package.
 */
package calralia.core.layout;

public final class Point2 {
    double x;
    double y;

    protected Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
