/*
 * Reacts only to double taps, asking the view to zoom in about the tap's view coordinates; it
 * takes no drags and draws no overlay.
 */
package calralia.network.interaction;

import android.view.MotionEvent;

import calralia.network.Network;

/**
 * A double tap zooms in one step about the tapped point.
 */
public class DoubleTabInteraction extends Interaction {

	public DoubleTabInteraction(Network network) {
		super(network);
	}

	@Override
	protected void onDoubleTap(MotionEvent e) {
		view.zoomIn(e.getX(), e.getY());
	}
}
