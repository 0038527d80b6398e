/*
 * Turns the from and to Points into the value for each step of ValueAnimator, interpolating both
 * coordinates with the easing chosen by easeMode; a missing endpoint gives null.
 */
package calralia.core.layout;

import calralia.Point;

public abstract class PointAnimator extends ValueAnimator {
	Point from, to;
	int easeMode;// 0 -- 无缓动, 1 -- 开始, 2 -- 结束

	Point interpolate(int step, int stepCount) {
		if (from == null || to == null) return null;
		return new Point(lerp(step, stepCount, from.x, to.x), lerp(step, stepCount, from.y, to.y));
	}

	final float lerp(int step, int stepCount, float start, float end) {
		// Step 1 of 4 gives 0.25: mode 1 covers 0.5 of delta, mode 2 covers 0.0625, any other mode
		// 0.25.
		float percent = (float) step / (float) stepCount;
		float delta = end - start;
		if (easeMode == 1) return start + (float) Math.sqrt(percent) * delta;
		if (easeMode == 2) return start + percent * percent * delta;
		return start + percent * delta;
	}

	@Override
	final Object computeValue(int step, int stepCount) {
		return interpolate(step, stepCount);
	}
}
