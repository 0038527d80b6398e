/*
 * Rounded rectangle whose hit tests first use the parent rectangle test, then exclude corner areas
 * outside a quarter ellipse whose half-axes are the radius clamped to half the width and half the
 * height; a radius of 0 keeps the plain result.
 */
package calralia;

public class RoundRect extends Rect {

	// 圆角半径
	public float radius = 0;

	public RoundRect() {
	}

	public RoundRect(float x, float y, float width, float height, float radius) {
		super(x, y, width, height);
		this.radius = radius;
	}

	public RoundRect(RoundRect r) {
		this(r.x, r.y, r.width, r.height, r.radius);
	}

	/**
	 * An edge in a straight middle band, or a span across a whole corner on one axis, counts as a
	 * hit; otherwise the nearest corner ellipse decides. Example, with this at 0,0 size 100x50
	 * radius 10: a 7x7 box at -5,-5 gives rx = ry = (2-10)/10 = -0.8, and 0.64+0.64 > 1, so the
	 * result is false.
	 */
	@Override
	public boolean intersects(double x, double y, double w, double h) {
		if (!super.intersects(x, y, w, h)) {
			return false;
		}
		if (radius == 0) {
			return true;
		}
		double this_x1 = this.x;
		double this_y1 = this.y;
		double this_x2 = this_x1 + this.width;
		double this_y2 = this_y1 + this.height;
		double aw = Math.min(this.width, Math.abs(radius * 2)) / 2;
		double ah = Math.min(this.height, Math.abs(radius * 2)) / 2;
		int side_x1 = regionOf(x, this_x1, this_x2, aw);
		int side_x2 = regionOf(x + w, this_x1, this_x2, aw);
		int side_y1 = regionOf(y, this_y1, this_y2, ah);
		int side_y2 = regionOf(y + h, this_y1, this_y2, ah);
		if (side_x1 == 2 || side_x2 == 2 || side_y1 == 2 || side_y2 == 2) {
			return true;
		}
		if ((side_x1 < 2 && side_x2 > 2) || (side_y1 < 2 && side_y2 > 2)) {
			return true;
		}
		double rx, ry;
		if (side_x2 == 1) {
			rx = x + w - (this_x1 + aw);
		} else {
			rx = x - (this_x2 - aw);
		}
		if (side_y2 == 1) {
			ry = y + h - (this_y1 + ah);
		} else {
			ry = y - (this_y2 - ah);
		}
		rx /= aw;
		ry /= ah;
		return (rx * rx + ry * ry <= 1.0);
	}

	// Classifies value against the span [start, end) with corner size corner:
	// 0 before, 1 in the leading corner, 2 in the straight middle, 3 in the trailing corner, 4 after.
	private static int regionOf(double value, double start, double end, double corner) {
		if (value < start) {
			return 0;
		}
		if (value < start + corner) {
			return 1;
		}
		if (value < end - corner) {
			return 2;
		}
		if (value < end) {
			return 3;
		}
		return 4;
	}

	@Override
	public boolean intersects(double x, double y) {
		if (!super.intersects(x, y)) {
			return false;
		}
		if (radius == 0) {
			return true;
		}
		double this_x1 = this.x;
		double this_y1 = this.y;
		double this_x2 = this_x1 + this.width;
		double this_y2 = this_y1 + this.height;
		if (x < this_x1 || y < this_y1 || x >= this_x2 || y >= this_y2) {
			return false;
		}
		double aw = Math.min(this.width, Math.abs(radius * 2)) / 2;
		double ah = Math.min(this.height, Math.abs(radius * 2)) / 2;
		double cx, cy;
		// The assignments inside the condition leave cx at the nearer corner centre when x is
		// outside the straight band, and cy works the same way. In the rect above, point 2,2 gives
		// 1.28 and lies outside, while 8,8 gives 0.08 and lies inside.
		if (x >= (cx = this_x1 + aw) && x < (cx = this_x2 - aw)) {
			return true;
		}
		if (y >= (cy = this_y1 + ah) && y < (cy = this_y2 - ah)) {
			return true;
		}
		x = (x - cx) / aw;
		y = (y - cy) / ah;
		return (x * x + y * y <= 1.0);
	}

	@Override
	public RoundRect clone() {
		return new RoundRect(this);
	}

	@Override
	public String serialize() {
		return super.serialize() + "," + radius;
	}

	/**
	 * radius is read only when the text has exactly five comma fields; otherwise it keeps its
	 * current value.
	 */
	@Override
	public void deserialize(String str) {
		super.deserialize(str);
		String[] params;
		if ((params = str.split(",")).length == 5) {
			radius = Float.parseFloat(params[4]);
		}
	}

}
