/*
 * Keeps a mutable x,y pair in floats, narrowing every double it is given, with distances, in-place
 * offsets, class-specific equality and a comma text form for the serialization interface.
 */
package calralia;

import calralia.model.io.ISerializable;

/**
 * A mutable point. offset changes this point and returns it, so calls can be chained.
 */
public class Point implements IStruct, ISerializable {

	public float x;
	public float y;

	public Point() {
	}

	public Point(double x, double y) {
		set(x, y);
	}

	public void set(double x, double y) {
		this.x = (float) x;
		this.y = (float) y;
	}

	public void set(Point p) {
		set(p.x, p.y);
	}

	public Point offset(double dx, double dy) {
		// The compound assignment narrows the double sum back to float.
		x += dx;
		y += dy;
		return this;
	}

	public Point offset(Point p) {
		return offset(p.x, p.y);
	}

	public double distance(Point p) {
		return Math.hypot(p.x - x, p.y - y);
	}

	/**
	 * Length of the vector from the origin to this point.
	 */
	public double getDistance() {
		return Math.hypot(x, y);
	}

	@Override
	public Point clone() {
		return new Point(x, y);
	}

	@Override
	public boolean equals(Object obj) {
		// Same class only, so a plain point never equals a RotatablePoint at the same place.
		return obj != null && obj.getClass() == getClass() && ((Point) obj).x == x && ((Point) obj).y == y;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}

	@Override
	public String serialize() {
		// Uses Float.toString, e.g. (1.5, 2) serializes as "1.5,2.0", which deserialize reads
		// back.
		return x + "," + y;
	}

	@Override
	public void deserialize(String str) {
		String[] params = str.split(",");
		// Like Size: fewer than two fields leaves both values unchanged.
		if (params.length >= 2) {
			// Fields past the second are ignored; a non-numeric field makes parseFloat throw
			// NumberFormatException, and if only the second fails, x has already changed.
			x = Float.parseFloat(params[0]);
			y = Float.parseFloat(params[1]);
		}
	}

}
