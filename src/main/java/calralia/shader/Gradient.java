/*
 * Builds an Android LinearGradient for a shape's box. The angle fixes a line through the box
 * centre, the colors are spread along that line at the given fractions, and CLAMP repeats the end
 * colors beyond both ends.
 */
package calralia.shader;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import calralia.Rect;

/**
 * A linear gradient across the shape along an angle in radians (PI / 2 runs top to bottom).
 */
public class Gradient implements IShader {

	/**
	 * A white gloss fading out from top to bottom, laid over the background color.
	 */
	public static final Gradient LINEAR_GRADIENT_VERTICAL = new Gradient("linear", new int[] { 0x88FFFFFF, 0x00FFFFFF }, new float[] { 0, 1 }, (float) (Math.PI / 2));

	/**
	 * Colors and fractions are kept as given and must have the same length for LinearGradient.
	 */
	private int[] colors;
	private float[] fractions;
	private float angle;

	/**
	 * type is "linear", the only kind there is.
	 */
	public Gradient(String type, int[] colors, float[] fractions, float angle) {
		this.colors = colors;
		this.fractions = fractions;
		this.angle = angle;
	}

	@Override
	public boolean isEmpty() {
		return colors == null || colors.length == 0;
	}

	@Override
	public Shader getShader(Rect rect) {
		// The shape path starts at (0,0), so the gradient spans width x height from there.
		float cx = rect.width / 2, cy = rect.height / 2;
		// The two ends lie on the ellipse inscribed in the box. For PI / 2 and a 40 by 20 box, cx
		// = 20 and cy = 10, dx ≈ 0 and dy = 10, so the gradient runs from (20, 0) to (20, 20).
		float dx = (float) Math.cos(angle) * cx, dy = (float) Math.sin(angle) * cy;
		return new LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy, colors, fractions, Shader.TileMode.CLAMP);
	}

}
