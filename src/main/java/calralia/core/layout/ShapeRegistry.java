/*
 * Keeps a static name-to-generator map of shapes and builds Android Paths from it at a requested
 * width and height. Most built-in shapes are PathSegment lists in unit coordinates that
 * PathGenerator scales by width and height; the rounded rectangle is a direct generator. The
 * static block fills the map when the class loads, and unknown names give null.
 */
package calralia.core.layout;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calralia.Consts;
import calralia.Defaults;
import calralia.Generator2;
import calralia.PathSegment;
import calralia.Size;
import calralia.Utils;

public final class ShapeRegistry {
	/**
	 * Keyed by shape name; registering a name again replaces its generator.
	 */
	private static Map<String, Generator2<Float, Float, Path>> shapes = new HashMap<String, Generator2<Float, Float, Path>>();

	public static Path createCenteredPath(String shapeName, float width, float height) {
		Path path = generatePath(shapeName, width, height);
		if (path == null) return null;
		Matrix matrix = new Matrix();
		// Only the vertical range is shifted: a height of 20 moves y from 0..20 to -10..10 while x
		// stays at 0..width.
		matrix.setTranslate(0, -height / 2);
		path.transform(matrix);
		return path;
	}

	public static Path createPath(String shapeName, Size size) {
		// A null or empty size falls back to a copy of Defaults.SHAPE_SIZE.
		if (size == null || size.isEmpty()) size = Defaults.SHAPE_SIZE.clone();
		return generatePath(shapeName, size.width, size.height);
	}

	public static Path generatePath(String shapeName, float width, float height) {
		Generator2<Float, Float, Path> generator = shapes.get(shapeName);
		if (generator == null) return null;
		return generator.generate(width, height);
	}

	public static void registerSegments(String shapeName, List<PathSegment> segments) {
		// The list is kept as passed, so later changes to it affect every path generated
		// afterwards.
		registerGenerator(shapeName, new PathGenerator(segments));
	}

	private static void registerGenerator(String shapeName, Generator2<Float, Float, Path> generator) {
		shapes.put(shapeName, generator);
	}

	public static String randomShapeName() {
		Set<String> keySet = shapes.keySet();
		if (keySet.isEmpty()) return null;
		// Keys are copied into a list on each call so one can be picked by index from
		// Utils.randomInt; an empty registry gives null.
		List<String> keys = new ArrayList<String>(keySet);
		return keys.get(Utils.randomInt(keys.size()));
	}

	static {
		List<PathSegment> segs;

		// oval：椭圆
		segs = new ArrayList<PathSegment>();
		// The circle of radius 0.5 about (0.5,0.5) is split into eight 45-degree quadratic arcs;
		// each control point lies where the end tangents meet, t = 0.5 * tan(22.5 degrees), about
		// 0.207, from the start along its tangent, and s = 0.5 * sin(45 degrees), about 0.354,
		// places the diagonal end points. Non-square sizes stretch it into an ellipse.
		double t = 0.5d * Math.tan(Math.PI / 8), s = 0.5d * Math.sin(Math.PI / 4);
		segs.add(new PathSegment.MoveSegment(1.0, 0.5));
		segs.add(new PathSegment.QuadSegment(1.0, 0.5 + t, 0.5 + s, 0.5 + s));
		segs.add(new PathSegment.QuadSegment(0.5 + t, 1.0, 0.5, 1.0));
		segs.add(new PathSegment.QuadSegment(0.5 - t, 1.0, 0.5 - s, 0.5 + s));
		segs.add(new PathSegment.QuadSegment(0.0, 0.5 + t, 0.0, 0.5));
		segs.add(new PathSegment.QuadSegment(0.0, 0.5 - t, 0.5 - s, 0.5 - s));
		segs.add(new PathSegment.QuadSegment(0.5 - t, 0.0, 0.5, 0.0));
		segs.add(new PathSegment.QuadSegment(0.5 + t, 0.0, 0.5 + s, 0.5 - s));
		segs.add(new PathSegment.QuadSegment(1.0, 0.5 - t, 1.0, 0.5));
		// Ends with a line back to the start point, which is already reached, so it adds no
		// length.
		segs.add(new PathSegment.LineSegment(1.0, 0.5));
		registerSegments(Consts.SHAPE_CIRCLE, segs);

		// rect：矩形
		segs = new ArrayList<PathSegment>();
		segs.add(new PathSegment.MoveSegment(0.0, 0.0));
		segs.add(new PathSegment.LineSegment(1.0, 0.0));
		segs.add(new PathSegment.LineSegment(1.0, 1.0));
		segs.add(new PathSegment.LineSegment(0.0, 1.0));
		segs.add(new PathSegment.LineSegment(0.0, 0.0));
		registerSegments(Consts.SHAPE_RECT, segs);

		// roundrect：圆角矩形
		registerGenerator(Consts.SHAPE_ROUNDRECT, new Generator2<Float, Float, Path>() {
			@Override
			public Path generate(Float w, Float h) {
				Path path = new Path();
				// The radius is a quarter of the shorter side: 40 by 20 gives 5.
				float cornerRadius = Math.min(w, h);
				cornerRadius /= 4;
				path.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CCW);
				return path;
			}
		});

		// star：星形（五角星）
		segs = new ArrayList<PathSegment>();
		// The star outline alternates outer and inner vertices, starting and ending at the left
		// outer point.
		segs.add(new PathSegment.MoveSegment(0.0, 0.33333333333333337));
		segs.add(new PathSegment.LineSegment(0.306, 0.579));
		segs.add(new PathSegment.LineSegment(0.16666666666666669, 1.0));
		segs.add(new PathSegment.LineSegment(0.5, 0.733));
		segs.add(new PathSegment.LineSegment(0.8333333333333333, 1.0));
		segs.add(new PathSegment.LineSegment(0.693, 0.579));
		segs.add(new PathSegment.LineSegment(1.0, 0.33333333333333337));
		segs.add(new PathSegment.LineSegment(0.611, 0.332));
		segs.add(new PathSegment.LineSegment(0.5, 0.0));
		segs.add(new PathSegment.LineSegment(0.388, 0.332));
		segs.add(new PathSegment.LineSegment(0.0, 0.33333333333333337));
		registerSegments(Consts.SHAPE_STAR, segs);

		// triangle：三角形
		segs = new ArrayList<PathSegment>();
		// The triangle points left with its tip at (0,0.5); its right edge reaches slightly past 0
		// and 1 vertically, so the path overflows the requested height a little.
		segs.add(new PathSegment.MoveSegment(1.0, -0.05555558204650879));
		segs.add(new PathSegment.LineSegment(1.0, 1.0555555820465088));
		segs.add(new PathSegment.LineSegment(0.0, 0.5));
		segs.add(new PathSegment.LineSegment(1.0, -0.05555558204650879));
		registerSegments(Consts.SHAPE_TRIANGLE, segs);

		// hexagon：六边形
		segs = new ArrayList<PathSegment>();
		segs.add(new PathSegment.MoveSegment(0.0, 0.5));
		segs.add(new PathSegment.LineSegment(0.25, 1.0));
		segs.add(new PathSegment.LineSegment(0.75, 1.0));
		segs.add(new PathSegment.LineSegment(1.0, 0.5));
		segs.add(new PathSegment.LineSegment(0.75, 0.0));
		segs.add(new PathSegment.LineSegment(0.25, 0.0));
		segs.add(new PathSegment.LineSegment(0.0, 0.5));
		registerSegments(Consts.SHAPE_HEXAGON, segs);

		// pentagon：五边形
		segs = new ArrayList<PathSegment>();
		segs.add(new PathSegment.MoveSegment(0.0, 0.33333333333333337));
		segs.add(new PathSegment.LineSegment(0.16666666666666669, 1.0));
		segs.add(new PathSegment.LineSegment(0.8333333333333333, 1.0));
		segs.add(new PathSegment.LineSegment(1.0, 0.33333333333333337));
		segs.add(new PathSegment.LineSegment(0.5, 0.0));
		segs.add(new PathSegment.LineSegment(0.0, 0.33333333333333337));
		registerSegments(Consts.SHAPE_PENTAGON, segs);

		// diamond：菱形
		segs = new ArrayList<PathSegment>();
		// Diamond coordinates run to about 1.17 horizontally and past 0 and 1 vertically, so the
		// path is larger than the requested size.
		segs.add(new PathSegment.MoveSegment(0.5833333134651184, 1.0555555820465088));
		segs.add(new PathSegment.LineSegment(1.1666666269302368, 0.5));
		segs.add(new PathSegment.LineSegment(0.5833333134651184, -0.05555558204650879));
		segs.add(new PathSegment.LineSegment(0.0, 0.5));
		segs.add(new PathSegment.LineSegment(0.5833333134651184, 1.0555555820465088));
		registerSegments(Consts.SHAPE_DIAMOND, segs);

		// arrow.standard：标准箭头
		segs = new ArrayList<PathSegment>();
		// This arrow head points left to (0,0.5) and notches its back in at x 0.75.
		segs.add(new PathSegment.MoveSegment(1.0, -0.05555558204650879));
		segs.add(new PathSegment.LineSegment(0.75, 0.5));
		segs.add(new PathSegment.LineSegment(1.0, 1.0555555820465088));
		segs.add(new PathSegment.LineSegment(0.0, 0.5));
		segs.add(new PathSegment.LineSegment(1.0, -0.05555558204650879));
		registerSegments(Consts.SHAPE_ARROW_STANDARD, segs);

		// arrow.short：标准短箭头
		segs = new ArrayList<PathSegment>();
		segs.add(new PathSegment.MoveSegment(0.6666666865348816, 1.1666667461395264));
		// Short arrow: notch at x about 0.42 and a taller span from about -0.17 to 1.17.
		segs.add(new PathSegment.LineSegment(0.4166666567325592, 0.5));
		segs.add(new PathSegment.LineSegment(0.6666666865348816, -0.1666666865348816));
		segs.add(new PathSegment.LineSegment(0.0, 0.5));
		segs.add(new PathSegment.LineSegment(0.6666666865348816, 1.1666667461395264));
		registerSegments(Consts.SHAPE_ARROW_SHORT, segs);

		// arrow.slant：斜箭头
		segs = new ArrayList<PathSegment>();
		segs.add(new PathSegment.MoveSegment(1.0, -0.05555558204650879));
		// Slant arrow: the back runs from the top corner to a notch at x about 0.54, then to a
		// lower corner at (0.75, about 0.94), so it is not symmetric.
		segs.add(new PathSegment.LineSegment(0.5416666865348816, 0.5));
		segs.add(new PathSegment.LineSegment(0.75, 0.9444444179534912));
		segs.add(new PathSegment.LineSegment(0.0, 0.5));
		segs.add(new PathSegment.LineSegment(1.0, -0.05555558204650879));
		registerSegments(Consts.SHAPE_ARROW_SLANT, segs);

		// arrow.t：T形箭头
		segs = new ArrayList<PathSegment>();
		// A single vertical line at x 0 spanning the full height.
		segs.add(new PathSegment.MoveSegment(0.0, 0.0));
		segs.add(new PathSegment.LineSegment(0.0, 1.0));
		registerSegments(Consts.SHAPE_ARROW_T, segs);

		// arrow.standard.open：标准开放箭头
		segs = new ArrayList<PathSegment>();
		// Open arrow: two strokes meeting at (0,0.5) with no closing segment.
		segs.add(new PathSegment.MoveSegment(1.0, 0.0));
		segs.add(new PathSegment.LineSegment(0.0, 0.5));
		segs.add(new PathSegment.LineSegment(1.0, 1.0));
		registerSegments(Consts.SHAPE_ARROW_STANDARD_OPEN, segs);
	}

	static final class PathGenerator implements Generator2<Float, Float, Path> {
		private List<PathSegment> segments;

		PathGenerator(List<PathSegment> segments) {
			this.segments = segments;
		}

		@Override
		public Path generate(Float width, Float height) {
			Matrix matrix = new Matrix();
			// Scales unit coordinates: with width 40 and height 20, (1.0, 0.5) becomes (40, 10).
			matrix.setScale(width, height);
			Path path = new Path();
			for (PathSegment seg : segments)
				seg.draw(path, matrix);
			return path;
		}
	}
}
