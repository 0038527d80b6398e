/*
 * Supplies a paint shader fitted to a shape, or reports that there is none to apply.
 */
package calralia.shader;

import android.graphics.Shader;

import calralia.Rect;

public interface IShader {

	boolean isEmpty();

	/**
	 * The shader for a shape of rect's width and height drawn from the origin.
	 */
	Shader getShader(Rect rect);

}
