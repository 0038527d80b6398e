/*
 * Animates the network's translation, and with zoomTo its zoom too, by interpolating Point or
 * TransformPoint values and posting each one to the network. panTo and zoomTo set from, to and a
 * distance-based step count, then start; animateTo only prepares a clamped move and does not
 * start. Stepping stops while the network is not shown.
 */
package calralia.core.layout;

import calralia.Point;
import calralia.Utils;
import calralia.network.Network;

// 动画
public final class PanZoomAnimator extends PointAnimator {
	Network network;

	public PanZoomAnimator(Network network) {
		this.network = network;
		// A 20 ms interval, step 1 as the first tick and square-root easing: the first applied
		// value has already moved, and motion slows toward the end.
		resetInterval();
		disableStartAtZero();
		easeMode = 1;
	}

	// 速度
	private float speed = 0.001f;
	private Point offset;
	private Point step;
	private float maxDistance = 1f;

	public final boolean animateTo(Point point) {
		offset = new Point(point.x, point.y);

		double length = offset.getDistance();

		// Offsets under 0.01 set nothing up and return false.
		if (length < 0.01) return false;

		if (length > maxDistance) {
			double ratio = maxDistance / length;
			offset.x *= ratio;
			offset.y *= ratio;
			length = maxDistance;
		}

		// Example: point (3,4) has length 5, is clamped to (0.6,0.8) with length 1, then 1 / 0.001
		// / 20 gives 50 steps.
		int stepCount = (int) (length / speed / getInterval());

		if (stepCount <= 0) stepCount = 1;

		step = new Point(speed * offset.x / length, speed * offset.y / length);

		setSteps(stepCount);

		from = network.getTranslate();
		// The target is half of offset times length over speed: with the clamped (0.6,0.8) that
		// adds 300 and 400 to the current translation.
		to = from.clone().offset(0.5 * offset.x * length / speed, 0.5 * offset.y * length / speed);

		return true;
	}

	// return false -- 不允许执行
	@Override
	protected final boolean onStep(int step, int stepCount) {
		if (!network.isShown()) return false;
		return super.onStep(step, stepCount);
	}

	@Override
	final Point interpolate(int step, int stepCount) {
		if (from instanceof TransformPoint) {
			TransformPoint fromTp = (TransformPoint) from;
			TransformPoint toTp = (TransformPoint) to;
			return new TransformPoint(lerp(step, stepCount, from.x, to.x), lerp(step, stepCount, from.y, to.y), lerp(step, stepCount, fromTp.zoom, toTp.zoom));
		}
		return super.interpolate(step, stepCount);
	}

	/**
	 * Animates the translation to the specified value.
	 *
	 * @param tx
	 * @param ty
	 */
	public final void panTo(final float tx, final float ty) {
		// (*) Stop current animation
		stop();

		if (tx == network.getTranslateX() && ty == network.getTranslateY()) {
			return;
		}

		final Point originalTranslate = network.getTranslate();
		final Point newTranslate = new Point(tx, ty);
		// The step count is the square root of the distance after Utils.pixelsToDp, so if that
		// gives 400 there are 20 steps.
		double distance = Math.sqrt(Utils.pixelsToDp((float) originalTranslate.distance(newTranslate)));// 时长的动态计算
		// Make sure the stepInterval and step result is available.
		int stepCount = (int) distance;
		if (stepCount <= 0) {
			stepCount = 1;
		}
		setSteps(stepCount);

		from = originalTranslate;
		to = newTranslate;
		start();
	}

	public final void zoomTo(final float newTx, final float newTy, final float newZoom) {
		float originalZoom = network.getZoom();
		if (newZoom <= 0 || newZoom == originalZoom) {
			panTo(newTx, newTy);
			return;
		}
		// (*) Stop current animation
		stop();

		if (newTx == network.getTranslateX() && newTy == network.getTranslateY() && newZoom == originalZoom) {
			return;
		}

		float originalTx = network.getTranslateX();
		float originalTy = network.getTranslateY();
		from = new TransformPoint(originalTx, originalTy, originalZoom);
		to = new TransformPoint(newTx, newTy, newZoom);

		// calculate a better stepCount to let the zooming is not too slow.
		final Point viewCenter = new Point(network.getWidth() / 2, network.getHeight() / 2);

		float zoomRatio = originalZoom / newZoom;
		int stepCount = (int) Math.sqrt(Utils.pixelsToDp((float) new Point((newTx + network.getWidth() / 2) * zoomRatio - originalTx, (newTy + network.getHeight() / 2) * zoomRatio - originalTy).distance(viewCenter)));
		// Make sure the stepInterval and step result is available.
		if (stepCount < 6) {
			// Short moves get at least 6 steps, or the number of 1.1 factors (0.9 when zooming
			// out) between the two zooms: 1 to 2 gives log 2 / log 1.1, about 7.
			stepCount = Math.max(stepCount, Math.max(6, (int) (Math.log(newZoom / originalZoom) / Math.log(newZoom > originalZoom ? 1.1f : 0.9f))));
		}
		if (stepCount <= 0) {
			stepCount = 1;
		}
		setSteps(stepCount);

		start();
	}

	@Override
	final boolean applyValue(Object value) {
		final Point point = (Point) value;
		// The write is deferred through network.post, and true keeps the timer going whatever
		// happens when the posted code runs.
		network.post(new Runnable() {
			@Override
			public void run() {
				if (point instanceof TransformPoint) {
					network.setTransform(((TransformPoint) point).zoom, point.x, point.y);
					return;
				}
				network.setTranslate(point.x, point.y);
			}
		});
		return true;
	}
}
