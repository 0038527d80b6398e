/*
 * Round-trips Size, Insets, Point, Rect and RoundRect through serialize and deserialize. It also
 * pins down what deserialize does with text that has the wrong number of fields or a field that is
 * not a number.
 */
package calralia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ValueSerializationTest {

	/**
	 * Flattens a Rect or RoundRect into x, y, width and height, so assertArrayEquals can compare
	 * the four values with a tolerance of 0.
	 */
	private static float[] rect(Rect r) {
		return new float[] { r.x, r.y, r.width, r.height };
	}

	@Test
	public void valuesReadBackWhatTheyWrite() {
		Size size = new Size();
		// Reading 3.5 and 4 back into a fresh Size must give an equal Size, so the text form keeps
		// fractions.
		size.deserialize(new Size(3.5, 4).serialize());
		assertEquals(new Size(3.5, 4), size);

		Insets insets = new Insets();
		insets.deserialize(new Insets(1, 2, 3, 4).serialize());
		assertEquals(new Insets(1, 2, 3, 4), insets);

		Point point = new Point();
		// Both a fractional and a negative coordinate must survive the text form.
		point.deserialize(new Point(1.5, -2).serialize());
		assertEquals(new Point(1.5, -2), point);

		Rect r = new Rect();
		r.deserialize(new Rect(1, 2, 3, 4).serialize());
		assertArrayEquals(new float[] { 1, 2, 3, 4 }, rect(r), 0);

		RoundRect rr = new RoundRect();
		// A RoundRect's text must carry the radius as well; the four rectangle fields and the
		// radius of 5 are checked separately.
		rr.deserialize(new RoundRect(1, 2, 3, 4, 5).serialize());
		assertArrayEquals(new float[] { 1, 2, 3, 4 }, rect(rr), 0);
		assertEquals(5, rr.radius, 0);
	}

	@Test
	public void malformedTextLeavesValuesOrThrows() {
		// Too few fields (and for Insets any count but 4) leave every value unchanged.
		Size size = new Size(1, 2);
		size.deserialize("7");
		assertEquals(new Size(1, 2), size);

		Insets insets = new Insets(1);
		insets.deserialize("5,5,5");
		insets.deserialize("5,5,5,5,5");
		assertEquals(new Insets(1), insets);

		Point point = new Point(1, 2);
		point.deserialize("7");
		assertEquals(new Point(1, 2), point);

		Rect r = new Rect(1, 2, 3, 4);
		// Three fields are one short for a Rect, so all four values keep 1, 2, 3 and 4.
		r.deserialize("7,8,9");
		assertArrayEquals(new float[] { 1, 2, 3, 4 }, rect(r), 0);

		// Four fields set the rectangle and keep the radius.
		RoundRect rr = new RoundRect(1, 2, 3, 4, 5);
		rr.deserialize("6,7,8,9");
		assertArrayEquals(new float[] { 6, 7, 8, 9 }, rect(rr), 0);
		assertEquals(5, rr.radius, 0);

		// A field that is not a number throws, as Float.parseFloat does.
		assertThrows(NumberFormatException.class, () -> new Rect().deserialize("1,2,x,4"));
	}

}
