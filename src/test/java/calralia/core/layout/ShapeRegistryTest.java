/*
 * Checks ShapeRegistry's path builders for every built-in shape: paths scale with the requested
 * size, the centered variant shifts them, unknown names give null, a null size falls back to a
 * default, and a registered segment list becomes a usable shape.
 */
package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calralia.Consts;
import calralia.PathSegment;
import calralia.Size;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeRegistryTest {

	/**
	 * Measures the path's outline into a new RectF.
	 */
	static RectF bounds(Path path) {
		RectF rect = new RectF();
		path.computeBounds(rect, true);
		return rect;
	}

	/**
	 * Compares each edge to within 0.01 to absorb float rounding in curved shapes.
	 */
	static void assertRect(RectF expected, RectF actual) {
		assertEquals(expected.left, actual.left, 0.01);
		assertEquals(expected.top, actual.top, 0.01);
		assertEquals(expected.right, actual.right, 0.01);
		assertEquals(expected.bottom, actual.bottom, 0.01);
	}

	@Test
	public void shapePaths() {
		for (String name : new String[] { Consts.SHAPE_CIRCLE, Consts.SHAPE_RECT, Consts.SHAPE_ROUNDRECT, Consts.SHAPE_STAR, Consts.SHAPE_TRIANGLE,
				Consts.SHAPE_HEXAGON, Consts.SHAPE_PENTAGON, Consts.SHAPE_DIAMOND, Consts.SHAPE_ARROW_STANDARD, Consts.SHAPE_ARROW_SHORT,
				Consts.SHAPE_ARROW_SLANT, Consts.SHAPE_ARROW_T, Consts.SHAPE_ARROW_STANDARD_OPEN }) {
			// each shape takes the requested size: doubling it doubles the bounds
			RectF small = bounds(ShapeRegistry.generatePath(name, 40, 20));
			RectF large = bounds(ShapeRegistry.createPath(name, new Size(80, 40)));
			// Doubling 40 by 20 to 80 by 40 must double every bounds edge, so each shape scales
			// about the origin.
			assertRect(new RectF(small.left * 2, small.top * 2, small.right * 2, small.bottom * 2), large);
			RectF centered = bounds(ShapeRegistry.createCenteredPath(name, 40, 20));
			// For 40 by 20, the centered path is the plain one moved up by 10, half the height,
			// with x unchanged.
			assertRect(new RectF(small.left, small.top - 10, small.right, small.bottom - 10), centered);
		}
		assertRect(new RectF(0, 0, 40, 20), bounds(ShapeRegistry.generatePath(Consts.SHAPE_RECT, 40, 20)));
		// A null size yields a 32 by 32 circle at the origin.
		assertRect(new RectF(0, 0, 32, 32), bounds(ShapeRegistry.createPath(Consts.SHAPE_CIRCLE, null)));
		assertNull(ShapeRegistry.generatePath("no.such.shape", 40, 20));
		assertNull(ShapeRegistry.createCenteredPath("no.such.shape", 40, 20));

		// The points are fractions of the box: on 40 by 20, (0.5, 0), (1, 1) and (0.25, 0.5)
		// become (20, 0), (40, 20) and (10, 10), so the bounds span x 10 to 40 and y 0 to 20.
		ShapeRegistry.registerSegments("test.wedge", Arrays.<PathSegment> asList(new PathSegment.MoveSegment(0.5, 0), new PathSegment.LineSegment(1, 1),
				new PathSegment.LineSegment(0.25, 0.5)));
		Path wedge = ShapeRegistry.generatePath("test.wedge", 40, 20);
		assertNotNull(wedge);
		assertRect(new RectF(10, 0, 40, 20), bounds(wedge));
	}
}
