/*
 * Rescales the view on every pinch step and keeps the pinch focus fixed.
 */
package calralia.network.interaction;

import android.view.ScaleGestureDetector;

import calralia.network.Network;

/**
 * A pinch zooms the view about its focus.
 */
public class ZoomInteraction extends Interaction {

	public ZoomInteraction(Network network) {
		super(network);
	}

	@Override
	protected void onScale(ScaleGestureDetector detector) {
		// The detector's factor is relative to the previous scale event, so multiplying it into
		// the current scale compounds the steps; for example, factors 1.5 then 1.2 from a scale of
		// 1 give 1.8.
		view.setScaleAt(view.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
	}
}
