/*
 * Adds a top-left corner to the width and height kept in Size, giving edges, centre, overlap
 * tests, in-place growth and merging, and a text form that puts x and y before the values Size
 * writes. Every setter narrows doubles to the float fields.
 */
package calralia;

import android.graphics.RectF;

/**
 * A Size placed at (x, y). A width or height of 0 or less counts as empty, and add and union treat
 * an empty rectangle as no rectangle at all.
 */
public class Rect extends Size {

	public float x;
	public float y;

	public Rect() {
	}

	public Rect(double x, double y, double width, double height) {
		set(x, y, width, height);
	}

	public Rect(Point location, Size size) {
		this(location.x, location.y, size.width, size.height);
	}

	public Rect(android.graphics.Rect r) {
		this(r.left, r.top, r.width(), r.height());
	}

	public void set(double x, double y, double width, double height) {
		this.x = (float) x;
		this.y = (float) y;
		this.width = (float) width;
		this.height = (float) height;
	}

	public float getRight() {
		return x + width;
	}

	public float getBottom() {
		return y + height;
	}

	public Point getCenter() {
		return new Point(x + width / 2, y + height / 2);
	}

	public void offset(double dx, double dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Moves every side outward, e.g. grow(1, 1) on (0,0,10,10) gives (-1,-1,12,12).
	 */
	public void grow(double h, double v) {
		set(x - h, y - v, width + 2 * h, height + 2 * v);
	}

	public boolean intersects(double x, double y, double w, double h) {
		// Strict on every side, so rectangles that only touch do not overlap: (10,0,5,5) does not
		// meet (0,0,10,10).
		return x < this.x + width && x + w > this.x && y < this.y + height && y + h > this.y;
	}

	public boolean intersects(double x, double y) {
		// Half-open: the left and top edges count as inside, the right and bottom ones do not, so
		// (10,5) is outside (0,0,10,10).
		return x >= this.x && y >= this.y && x < this.x + width && y < this.y + height;
	}

	public boolean intersects(Point p) {
		return intersects(p.x, p.y);
	}

	public boolean intersects(Rect r) {
		return intersects(r.x, r.y, r.width, r.height);
	}

	/**
	 * Grows this rectangle to hold r; an empty receiver takes r's place.
	 */
	public void add(Rect r) {
		if (isEmpty()) {
			set(r.x, r.y, r.width, r.height);
			return;
		}
		// For a non-empty receiver, r's corners always count, even when r has no area; add(px, py)
		// depends on this: (0,0,10,10) plus the point (20,5) gives x1 = 0, y1 = 0, right 20,
		// bottom 10, so (0,0,20,10).
		double x1 = Math.min(x, r.x);
		double y1 = Math.min(y, r.y);
		set(x1, y1, Math.max(getRight(), r.getRight()) - x1, Math.max(getBottom(), r.getBottom()) - y1);
	}

	public void add(double px, double py) {
		add(new Rect(px, py, 0, 0));
	}

	/**
	 * Leaves this rectangle unchanged and returns a new one that holds both.
	 */
	public Rect union(Rect r) {
		// The receiver is copied first so that add's in-place change lands on the copy.
		Rect result = clone();
		result.add(r);
		return result;
	}

	public RectF toGraphicRectF() {
		return new RectF(x, y, x + width, y + height);
	}

	@Override
	public Rect clone() {
		return new Rect(x, y, width, height);
	}

	@Override
	public String serialize() {
		// x and y come first, so deserialize reads them as the first two of its four fields.
		return x + "," + y + "," + super.serialize();
	}

	@Override
	public void deserialize(String str) {
		String[] params = str.split(",");
		// Fewer than four fields leaves every value unchanged; RoundRect reads a fifth.
		if (params.length >= 4) {
			set(Float.parseFloat(params[0]), Float.parseFloat(params[1]), Float.parseFloat(params[2]),
					Float.parseFloat(params[3]));
		}
	}

}
