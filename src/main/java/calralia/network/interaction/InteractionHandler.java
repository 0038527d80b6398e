/*
 * Routes gesture callbacks to a list of interactions and holds the state of the current drag.
 * onDown resets that state and the first onScroll of a gesture picks the drag's interaction once.
 * Later scrolls feed that interaction, flings are forwarded to it, and onUp ends the drag. Taps,
 * double taps and scale steps go to every interaction in list order.
 */
package calralia.network.interaction;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

import calralia.core.layout.GestureListener;

/**
 * Passes the gestures that the network's GestureHandler and ScaleGestureDetector find on to the
 * installed interactions. A tap, a double tap and a pinch reach all of them; a drag reaches only
 * the first that takes it from what lies under its start, and the view pans only when none other
 * does.
 */
public final class InteractionHandler implements GestureListener {

	private List<Interaction> interactions = new ArrayList<Interaction>();
	/**
	 * The interaction of the current drag, chosen at its first move.
	 */
	private Interaction dragged;
	/**
	 * Set at the first scroll so the choice is made once per gesture, even when no interaction
	 * takes the drag.
	 */
	private boolean dragChosen;

	public void setInteractions(List<Interaction> interactions) {
		// The old interactions drop their overlays before the list is replaced; the new list is
		// used as given, not copied.
		for (Interaction interaction : this.interactions) {
			interaction.uninstall();
		}
		this.interactions = interactions == null ? new ArrayList<Interaction>() : interactions;
		dragged = null;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		dragged = null;
		dragChosen = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		for (Interaction interaction : interactions) {
			interaction.onTap(e);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// a pinch is the ScaleGestureDetector's
		if (e1 == null || e2.getPointerCount() > 1) {
			return false;
		}
		if (!dragChosen) {
			dragChosen = true;
			for (Interaction interaction : interactions) {
				// A pan that took the drag can still be replaced by a later taker, so a pan acts
				// as a fallback; any other taker ends the search. For example, with [Pan, Move]
				// and a down on a selected node, Pan takes the drag first and then Move replaces
				// it.
				if ((dragged == null || dragged instanceof PanInteraction) && interaction.acceptDrag(e1)) {
					dragged = interaction;
				}
			}
		}
		if (dragged != null) {
			// Scroll distances are reported as the old position minus the new one, so they are
			// negated to give the move as dx, dy.
			dragged.onDrag(e2, -distanceX, -distanceY);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Returns false, so the GestureHandler then ends the drag in onUp.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (dragged != null) {
			dragged.onFling(velocityX, velocityY);
		}
		return false;
	}

	@Override
	public boolean onUp(MotionEvent e) {
		// Returns false when no interaction took the drag, leaving the event unhandled.
		if (dragged == null) {
			return false;
		}
		dragged.onDragEnd(e);
		dragged = null;
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		for (Interaction interaction : interactions) {
			interaction.onDoubleTap(e);
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		for (Interaction interaction : interactions) {
			interaction.onScale(detector);
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
