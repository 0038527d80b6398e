/*
 * Width and height pair stored as floats, with a copy constructor, clone, and a comma text form
 * that deserialize reads back.
 */
package calralia;

import calralia.model.io.ISerializable;

public class Size implements IStruct, ISerializable {
	
	public float width;
	public float height;

	public Size() {
		this(0, 0);
	}

	public Size(double width, double height) {
		this.width = (float) width;
		this.height = (float) height;
	}

	public Size(Size s) {
		this(s.width, s.height);
	}

	/**
	 * True when either side is zero or negative, so 0x10 and -1x5 both count as empty.
	 */
	public boolean isEmpty() {
		return (width <= 0 || height <= 0);
	}

	public void setWidth(float w) {
		width = w;
	}

	public void setHeight(float h) {
		height = h;
	}

	@Override
	public Size clone() {
		return new Size(this);
	}

	@Override
	public String toString() {
		return "[" + width + "," + height + "]";
	}

	@Override
	public String serialize() {
		return width + "," + height;
	}

	/**
	 * Fewer than two fields leaves the size unchanged and extra fields are ignored; non-numeric
	 * text makes parseFloat throw.
	 */
	@Override
	public void deserialize(String str) {
		String[] params = str.split(",");
		if (params.length >= 2) {
			width = Float.parseFloat(params[0]);
			height = Float.parseFloat(params[1]);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Size) {
			if (((Size) obj).width == width && ((Size) obj).height == height) {
				return true;
			}
		}
		return false;
	}

}
