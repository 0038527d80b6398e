/*
 * The base for gesture handlers on a network view. Every hook does nothing by default, so a
 * subclass overrides only what it needs. A drag runs acceptDrag, then onDrag for each move, then
 * onDragEnd, possibly with onFling in between. Helpers convert events between view and model
 * coordinates, find the element under an event, list the visible selected nodes, and test or add
 * square handles. An interaction that draws feedback calls getOverlay, which makes an Overlay that
 * rebuilds its path from updateOverlay at each draw; uninstall removes it.
 */
package calralia.network.interaction;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import calralia.Defaults;
import calralia.Point;
import calralia.Utils;
import calralia.core.layout.NetworkView;
import calralia.core.layout.OverlayDrawable;
import calralia.model.Element;
import calralia.model.Node;
import calralia.network.Network;

/**
 * Base of the interactions that Defaults lists for each interaction mode. InteractionHandler
 * passes the network's gestures on to the installed ones; a drag goes to the one that takes it.
 */
public abstract class Interaction {

	protected Network network;
	protected NetworkView view;
	/**
	 * The feedback this interaction draws on the top canvas, made by getOverlay().
	 */
	protected Overlay overlay;

	public Interaction(Network network) {
		this.network = network;
		// The element canvas is cast to NetworkView; every coordinate helper below relies on that
		// view.
		this.view = (NetworkView) network.getElementCanvas();
	}

	protected void onTap(MotionEvent e) {
	}

	protected void onDoubleTap(MotionEvent e) {
	}

	/**
	 * Whether this interaction takes the drag that starts with the down event.
	 */
	protected boolean acceptDrag(MotionEvent down) {
		return false;
	}

	/**
	 * dx, dy: the move since the last event, in view pixels.
	 */
	protected void onDrag(MotionEvent e, float dx, float dy) {
	}

	protected void onDragEnd(MotionEvent up) {
	}

	protected void onFling(float velocityX, float velocityY) {
	}

	protected void onScale(ScaleGestureDetector detector) {
	}

	/**
	 * Builds the overlay's path, in view coordinates, before each draw of the top canvas; an
	 * empty path draws nothing.
	 */
	protected void updateOverlay(Path path) {
	}

	/**
	 * Called when another interaction mode replaces this interaction.
	 */
	void uninstall() {
		// Only an overlay made by getOverlay needs removing; clearing the field lets a later
		// getOverlay make a new one.
		if (overlay != null) {
			overlay.removeFromCanvas();
			overlay = null;
		}
	}

	protected Overlay getOverlay() {
		if (overlay == null) {
			// Made once per interaction and reused until uninstall.
			overlay = new Overlay();
		}
		return overlay;
	}

	protected Element getElementAt(MotionEvent e) {
		return view.getElementAtEvent(e);
	}

	protected Point toModel(MotionEvent e) {
		return view.toModelPoint(e.getX(), e.getY());
	}

	protected List<Node> getSelectedNodes() {
		List<Node> nodes = new ArrayList<Node>();
		for (Iterator<Element> it = network.getSelectionModel().iterator(); it.hasNext();) {
			Element element = it.next();
			// Hidden selected nodes are left out, so moves and resizes built on this list skip
			// them.
			if (element instanceof Node && network.isVisible(element)) {
				nodes.add((Node) element);
			}
		}
		return nodes;
	}

	/**
	 * Whether the event lies on the handle of the size (dp) drawn at the model point.
	 */
	protected boolean isOnHandle(MotionEvent e, Point modelPoint, float size) {
		// The converted size is used as half the side. If it converts to 8 px, events within 8 px
		// of the point on each axis hit, which is a 16 px square.
		float half = Utils.dpToPixels(size);
		return Math.abs(e.getX() - view.toViewX(modelPoint.x)) <= half && Math.abs(e.getY() - view.toViewY(modelPoint.y)) <= half;
	}

	protected void addHandle(Path path, Point modelPoint, float size) {
		float half = Utils.dpToPixels(size);
		float x = view.toViewX(modelPoint.x);
		float y = view.toViewY(modelPoint.y);
		// Uses the same half side as isOnHandle, so the drawn square matches the hit area.
		path.addRect(x - half, y - half, x + half, y + half, Path.Direction.CW);
	}

	/**
	 * A path on the top canvas, filled and stroked with the Defaults.SELECTION_RECTANGLE_*
	 * colours.
	 */
	protected class Overlay extends OverlayDrawable {

		/**
		 * CreateLinkInteraction replaces this with the fill colour.
		 */
		protected int strokeColor = Defaults.SELECTION_RECTANGLE_STROKE_COLOR;

		Overlay() {
			super(Interaction.this.network);
		}

		@Override
		public boolean action(Object canvas, Object paint) {
			// The path is rebuilt just before each draw, so it reflects the view and the model as
			// they are at that draw.
			updateOverlay(path);
			return super.action(canvas, paint);
		}

		@Override
		protected void drawContent(Canvas canvas, Paint paint) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Defaults.SELECTION_RECTANGLE_FILL_COLOR);
			// Filled first and then stroked, so the outline lies on top of the fill.
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Defaults.SELECTION_RECTANGLE_STROKE);
			paint.setColor(strokeColor);
			canvas.drawPath(path, paint);
		}
	}
}
