/*
 * Mutable four-sided spacing value with public top, left, bottom and right fields. Every
 * constructor funnels into set. The text form is the four floats joined by commas in top, left,
 * bottom, right order, which deserialize reads back.
 */
package calralia;

import calralia.model.io.ISerializable;

public class Insets implements IStruct,ISerializable{

	public float top, left, bottom, right;

	public Insets() {
		this(0);
	}

	public Insets(Insets insets) {
		this(insets.top, insets.left, insets.bottom, insets.right);
	}

	public Insets(float value) {
		this(value, value, value, value);
	}

	/**
	 * Horizontal feeds left and right, and vertical feeds top and bottom: Insets(2, 1) gives top
	 * 1, left 2, bottom 1, right 2.
	 */
	public Insets(float horizontal, float vertical) {
		this(vertical, horizontal, vertical, horizontal);
	}

	public Insets(float top, float left, float bottom, float right) {
		set(top, left, bottom, right);
	}

	public void set(float value) {
		set(value, value, value, value);
	}

	public void set(float top, float left, float bottom, float right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Insets) {
			Insets insets = (Insets) obj;
			if (top == insets.top && left == insets.left && bottom == insets.bottom && right == insets.right) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	public String toString() {
		return "[top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + "]";
	}

	public Insets clone() {
		return new Insets(this);
	}

	@Override
	public String serialize() {
		return top+","+left+","+bottom+","+right;
	}

	@Override
	public void deserialize(String str) {
		String[] array;
		// Input without exactly four comma-separated parts leaves the fields unchanged. A
		// non-numeric part throws NumberFormatException.
		if((array = str.split(",")).length==4) {
			top = Float.parseFloat(array[0]);
			left = Float.parseFloat(array[1]);
			bottom = Float.parseFloat(array[2]);
			right = Float.parseFloat(array[3]);
		}
	}

	/**
	 * Returns a new Insets with all four sides negated and leaves this one unchanged.
	 */
	public Insets reverse() {
		return new Insets(-top,-left,-bottom,-right);
	}

}
