/*
 * Collects stateless helpers that paint paths, text, callout wedges and selection halos onto a
 * canvas, plus geometry for anchors, rotation and matrix mapping. strokePath, fillPath and
 * drawSelection change the style, color or width of the caller's Paint as they draw, so a caller
 * reusing that paint must set these again; getPaint hands out a fresh anti-aliased one each call.
 */
package calralia.core.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import calralia.Point;
import calralia.Position;
import calralia.Rect;

/**
 * Drawing and geometry helpers. Angles are in radians.
 */
public class DrawUtil {

	/**
	 * A point that carries the angle of the path it lies on; an element placed at it is rotated by
	 * that angle.
	 */
	public static class RotatablePoint extends Point {

		private float angle;

		public RotatablePoint(Point p, double angle) {
			super(p.x, p.y);
			this.angle = (float) angle;
		}

		public float getAngle() {
			return angle;
		}

		@Override
		public RotatablePoint clone() {
			return new RotatablePoint(this, angle);
		}

		@Override
		public boolean equals(Object obj) {
			// super.equals already requires the same class, so the cast cannot fail; points at one
			// place with different angles are not equal.
			return super.equals(obj) && ((RotatablePoint) obj).angle == angle;
		}
	}

	public static Paint getPaint() {
		return new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Draws text centred on (x, y).
	 */
	public static void drawText(Canvas canvas, String text, float size, float x, float y) {
		Paint paint = getPaint();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative and descent positive, so half their sum is the gap from the baseline
		// to the glyphs' middle; with ascent -10 and descent 3 the baseline goes 3.5 below y.
		canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
	}

	public static boolean isVisibleColor(int color) {
		return Color.alpha(color) != 0;
	}

	public static boolean isVisibleStroke(float width, int color) {
		return width > 0 && isVisibleColor(color);
	}

	/**
	 * The point of a w x h box at the given position; null means CENTER_MIDDLE.
	 */
	public static Point anchorPointOf(Position position, float w, float h) {
		int i = position == null ? Position.CENTER_MIDDLE.ordinal() : position.ordinal();
		// Relative to the box's top-left corner: RIGHT_BOTTOM, ordinal 8, gives column 2 and row
		// 2, so (w, h); CENTER_TOP, ordinal 1, gives (w/2, 0).
		return new Point(w * (i % 3) / 2, h * (i / 3) / 2);
	}

	public static Point transformPoint(Point p, Matrix matrix) {
		float[] pts = { p.x, p.y };
		matrix.mapPoints(pts);
		return new Point(pts[0], pts[1]);
	}

	/**
	 * Rotates p by angle around (cx, cy) into a new point.
	 */
	public static Point rotatePoint(Point p, float angle, double cx, double cy) {
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double dx = p.x - cx, dy = p.y - cy;
		// With y running downwards, a positive angle turns clockwise on screen; (1,0) turned by
		// pi/2 about the origin gives (0,1).
		return new Point(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
	}

	/**
	 * The bounds of rect rotated by angle around the origin.
	 */
	public static Rect rotateRect(Rect rect, float angle) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (float x : new float[] { rect.x, rect.getRight() }) {
			for (float y : new float[] { rect.y, rect.getBottom() }) {
				Point p = rotatePoint(new Point(x, y), angle, 0, 0);
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
				maxX = Math.max(maxX, p.x);
				maxY = Math.max(maxY, p.y);
			}
		}
		// The four corners are enough for a rectangle; e.g. (0,0,2,1) turned by pi/2 has corners
		// (0,0), (-1,0), (0,2), (-1,2), so the result is (-1,0,1,2).
		return new Rect(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Fills path with fillColor, then strokes it strokeWidth wide in strokeColor; an invisible
	 * color or a width of 0 skips that part.
	 */
	public static void strokePath(Path path, Canvas g, Paint paint, int fillColor, float strokeWidth, int strokeColor) {
		// The fill goes first so the stroke lies on top of it.
		if (isVisibleColor(fillColor)) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			g.drawPath(path, paint);
		}
		if (isVisibleStroke(strokeWidth, strokeColor)) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			g.drawPath(path, paint);
		}
	}

	/**
	 * Fills path with color, then lays shader over it. The callers always pass 0 for the five ints
	 * and null for the last two arguments; they are not used.
	 */
	public static void fillPath(Path path, Canvas g, Paint paint, int color, int i1, int i2, int i3, int i4, int i5,
			Shader shader, Object o1, Object o2) {
		paint.setStyle(Paint.Style.FILL);
		if (isVisibleColor(color)) {
			paint.setColor(color);
			g.drawPath(path, paint);
		}
		if (shader != null) {
			// Opaque black lets the shader draw at full opacity, since the paint's alpha still
			// applies to shaded drawing; the shader is cleared afterwards so the caller's paint
			// does not keep it.
			paint.setColor(Color.BLACK);
			paint.setShader(shader);
			g.drawPath(path, paint);
			paint.setShader(null);
		}
	}

	/**
	 * A callout wedge from the middle of rect to tip, width wide at its base. The part inside rect
	 * lies under the shape, so cornerRadius does not change it.
	 */
	public static Path createPointerPath(Point tip, Rect rect, float width, float cornerRadius) {
		Point c = rect.getCenter();
		double a = Math.atan2(tip.y - c.y, tip.x - c.x);
		// (dx, dy) is half the base at right angles to the centre-to-tip line; for a tip straight
		// to the right the angle is 0 and the base runs from (c.x, c.y - width/2) to (c.x, c.y +
		// width/2).
		float dx = (float) (Math.sin(a) * width / 2), dy = (float) (-Math.cos(a) * width / 2);
		Path path = new Path();
		path.moveTo(c.x + dx, c.y + dy);
		path.lineTo(tip.x, tip.y);
		path.lineTo(c.x - dx, c.y - dy);
		path.close();
		return path;
	}

	/**
	 * Draws a halo thick wide in color around the opaque pixels of bitmap scaled to w x h. The
	 * shifted copies are drawn opaque in a layer that takes the color's alpha, so they do not add up.
	 */
	public static void drawSelection(Bitmap bitmap, int color, Canvas c, Paint paint, float thick, float w, float h) {
		Bitmap alpha = bitmap.extractAlpha();
		// extractAlpha keeps only coverage, so each copy takes the paint's color, made opaque
		// here; the layer applies the color's alpha once, when restoreToCount composites it.
		paint.setColor(color | 0xFF000000);
		int layer = c.saveLayerAlpha(null, Color.alpha(color));
		for (int i = 0; i < 8; i++) {
			double a = Math.PI / 4 * i;
			float dx = (float) (Math.cos(a) * thick), dy = (float) (Math.sin(a) * thick);
			c.drawBitmap(alpha, null, new RectF(dx, dy, w + dx, h + dy), paint);
		}
		c.restoreToCount(layer);
	}

	/**
	 * Whether the pixel under p, with bitmap scaled to w x h, is not transparent.
	 */
	public static boolean hitTest(Point p, Bitmap bitmap, float w, float h) {
		// Maps p from the w x h drawing to bitmap pixels; e.g. a bitmap 100 pixels wide drawn 50
		// wide puts p.x = 10 on pixel 20.
		int x = (int) (p.x * bitmap.getWidth() / w);
		int y = (int) (p.y * bitmap.getHeight() / h);
		if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
			return false;
		}
		return Color.alpha(bitmap.getPixel(x, y)) != 0;
	}

}
