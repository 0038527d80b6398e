/*
 * Always takes a drag, first stopping any running fling animation, and pans the view by each
 * delta. On a fling it starts a PanZoomAnimator when animateTo accepts the velocity.
 */
package calralia.network.interaction;

import android.view.MotionEvent;

import calralia.Point;
import calralia.core.layout.PanZoomAnimator;
import calralia.network.Network;

/**
 * A drag moves the view; a fling carries it on and slows down.
 */
public class PanInteraction extends Interaction {

	private PanZoomAnimator animator;

	public PanInteraction(Network network) {
		super(network);
		animator = new PanZoomAnimator(network);
	}

	@Override
	protected boolean acceptDrag(MotionEvent down) {
		animator.stop();
		return true;
	}

	@Override
	protected void onDrag(MotionEvent e, float dx, float dy) {
		view.panBy(dx, dy);
	}

	/**
	 * animateTo takes the velocity in pixels per millisecond.
	 */
	@Override
	protected void onFling(float velocityX, float velocityY) {
		// Velocities arrive in pixels per second: 1500 px/s becomes 1.5 px/ms.
		if (animator.animateTo(new Point(velocityX / 1000f, velocityY / 1000f))) {
			animator.start();
		}
	}
}
