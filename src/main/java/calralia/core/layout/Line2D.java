package calralia.core.layout;

// A line stored as coefX * x + coefY * y + constant = 0.
public final class Line2D {
    private double coefX;
    private double coefY;
    private double constant;

    /**
     * Points whose x differs by less than 1e-5 give x - x0 = 0. Otherwise y = slope*x + intercept
     * is stored as slope*x - y + intercept = 0. Example: (0,1) and (2,5) give 2x - y + 1 = 0.
     */
    public Line2D(Point2D first, Point2D second) {
        if (Line2D.approxEqual(first.getX(), second.getX())) {
            this.coefX = 1.0;
            this.coefY = 0.0;
            this.constant = -first.getX();
        } else {
            this.coefY = -1.0;
            double slope = (second.getY() - first.getY()) / (second.getX() - first.getX());
            double intercept = first.getY() - first.getX() * slope;
            this.coefX = slope;
            this.constant = intercept;
        }
    }

    public static Point2D intersect(Line2D first, Line2D second) {
        double y;
        double dividend;
        double divisor;
        // Non-vertical lines always have coefY -1, so equal coefficients on both mean two parallel
        // lines, horizontal ones included. coefY near 0 on both means two vertical lines. Neither
        // case has a single crossing.
        if (Line2D.approxEqual(first.coefX, second.coefX) && Line2D.approxEqual(first.coefY, second.coefY)) {
            return null;
        }
        if (Line2D.approxEqual(first.coefY, 0.0) && Line2D.approxEqual(second.coefY, 0.0)) {
            return null;
        }
        // A vertical line is moved into first so that x can be solved from it.
        if (Line2D.approxEqual(second.coefY, 0.0)) {
            Line2D swap = first;
            first = second;
            second = swap;
        }
        double firstCoefX = first.coefX;
        double firstCoefY = first.coefY;
        double firstRhs = -first.constant;
        if (!Line2D.approxEqual(first.coefX, 0.0)) {
            // Eliminates x. Example: first x - 1 = 0 and second 2x - y + 1 = 0 give divisor -1,
            // dividend -3, y = 3, then x = 1.
            divisor = second.coefY - second.coefX / first.coefX * first.coefY;
            dividend = -second.constant - second.coefX / first.coefX * -first.constant;
            y = dividend / divisor;
        } else {
            // A horizontal first line gives y at once, and x is then solved from the second line.
            divisor = first.coefY;
            dividend = -first.constant;
            y = dividend / divisor;
            firstCoefX = second.coefX;
            firstCoefY = second.coefY;
            firstRhs = -second.constant;
        }
        double x = (firstRhs - y * firstCoefY) / firstCoefX;
        return new Point2D(x, y);
    }

    /**
     * The 1e-5 tolerance is absolute, whatever the size of the values.
     */
    private static boolean approxEqual(double first, double second) {
        if (Math.abs(first - second) < 1.0E-5) {
            return true;
        }
        return false;
    }
}
