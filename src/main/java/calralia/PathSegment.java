/*
 * Describes one drawing step of a path as a type code plus a points array whose last entry is the
 * end point. A segment does not hold its own start, so getLength and getReversePath take the
 * neighbouring segment's data as arguments, and callers walk the list in order, passing the
 * previous end or the following segment. The three nested classes only fix the type and the number
 * of points for each kind.
 */
package calralia;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * One step of a path: a move, a line or a quadratic curve to points[points.length - 1]. A quad
 * holds {control point, end point}.
 */
public abstract class PathSegment implements Cloneable {

	/**
	 * Consts.SEGMENT_MOVETO, SEGMENT_LINETO or SEGMENT_QUADTO.
	 */
	public int type;
	public Point[] points;

	protected PathSegment(int type, Point... points) {
		this.type = type;
		this.points = points;
	}

	public Point getPoint() {
		return points[points.length - 1];
	}

	public Point getFirstPoint() {
		return points[0];
	}

	/**
	 * For a move or a line this is the end point, since those hold a single point.
	 */
	public Point getControlPoint() {
		return points[0];
	}

	public boolean isCurve() {
		return type == Consts.SEGMENT_QUADTO;
	}

	/**
	 * Length drawn from prevEnd to this segment's end; 0 for the first segment (prevEnd null) and
	 * for a move.
	 */
	public double getLength(Point prevEnd) {
		if (prevEnd == null || type == Consts.SEGMENT_MOVETO) {
			return 0;
		}
		Point end = getPoint();
		if (!isCurve()) {
			// e.g. from (0,0) to (3,4) this is 5.
			return prevEnd.distance(end);
		}
		// The same steps as LinkRouter.getCurvePointAt, so lengths and points along a curve agree.
		Point c = getControlPoint();
		// bx and by are P0 - 2C + P2, so 2*b*t + 2C - 2P0 in the loop is the curve's derivative at
		// t; summing its length times dt, sampled at the end of each of n steps, gives the arc
		// length.
		double bx = prevEnd.x + end.x - c.x * 2;
		double by = prevEnd.y + end.y - c.y * 2;
		// The cast applies to the summed distances before the integer halving; e.g. prevEnd (0,0),
		// control (10,0), end (10,10) give 10 + 10 = 20, so n = 10 and dt = 0.1.
		int n = (int) (c.distance(prevEnd) + c.distance(end)) / 2;
		if (n <= 0) {
			n = 1;
		}
		double dt = 1.0 / n;
		double length = 0;
		for (int i = 1; i <= n; i++) {
			double t = dt * i;
			length += Math.hypot(2.0 * bx * t + c.x * 2 - prevEnd.x * 2, 2.0 * by * t + c.y * 2 - prevEnd.y * 2) * dt;
		}
		return length;
	}

	/**
	 * One step of the reversed path: it ends at this segment's end and has the shape of next, the
	 * segment that followed this one; with no next it is the move that starts the reversed path.
	 */
	public PathSegment getReversePath(PathSegment next) {
		// Walking M(0,0), L(10,0), Q(c,(20,10)) backwards: the quad with no next gives
		// Move(20,10), the line followed by the quad gives Quad(c,(10,0)), and the move followed
		// by the line gives Line(0,0).
		Point end = getPoint();
		if (next == null) {
			return new MoveSegment(end);
		}
		if (next.isCurve()) {
			Point c = next.getControlPoint();
			return new QuadSegment(c.x, c.y, end.x, end.y);
		}
		return new LineSegment(end);
	}

	/**
	 * Appends this segment to path with its points mapped by matrix.
	 */
	public void draw(Path path, Matrix matrix) {
		// The coordinates go into a flat x,y array because mapPoints maps the pairs in place,
		// which leaves the segment's own points unmapped.
		float[] pts = new float[points.length * 2];
		for (int i = 0; i < points.length; i++) {
			pts[i * 2] = points[i].x;
			pts[i * 2 + 1] = points[i].y;
		}
		matrix.mapPoints(pts);
		if (type == Consts.SEGMENT_MOVETO) {
			path.moveTo(pts[0], pts[1]);
		} else if (type == Consts.SEGMENT_LINETO) {
			path.lineTo(pts[0], pts[1]);
		} else {
			// Any type other than move or line is drawn as a quad and reads four values, so it
			// needs a control point and an end.
			path.quadTo(pts[0], pts[1], pts[2], pts[3]);
		}
	}

	/**
	 * A copy with its own points array, so setting a point of one leaves the other as it is.
	 */
	@Override
	public PathSegment clone() {
		try {
			PathSegment copy = (PathSegment) super.clone();
			// Only the array is copied; both copies still hold the same Point objects, so
			// offsetting a point in place moves it in both.
			copy.points = points.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone cannot throw here.
			throw new AssertionError(e);
		}
	}

	public static class MoveSegment extends PathSegment {

		public MoveSegment(Point p) {
			super(Consts.SEGMENT_MOVETO, p);
		}

		public MoveSegment(double x, double y) {
			this(new Point(x, y));
		}
	}

	public static class LineSegment extends PathSegment {

		public LineSegment(Point p) {
			super(Consts.SEGMENT_LINETO, p);
		}

		public LineSegment(double x, double y) {
			this(new Point(x, y));
		}
	}

	public static class QuadSegment extends PathSegment {

		public QuadSegment(double cx, double cy, double x, double y) {
			super(Consts.SEGMENT_QUADTO, new Point(cx, cy), new Point(x, y));
		}
	}

}
