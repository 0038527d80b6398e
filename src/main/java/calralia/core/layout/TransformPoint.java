/*
 * A Point plus a zoom, animating translate and zoom together.
 */
package calralia.core.layout;

import calralia.Point;

public final class TransformPoint extends Point {
	float zoom;

	public TransformPoint(float x, float y, float zoom) {
		set(x, y);
		this.zoom = zoom;
	}
}
