/*
 * Creates a link by dragging. acceptDrag takes only drags that start on a node and records that
 * node with the line's start at its centre. onDrag moves the line's end, and onDragEnd clears the
 * line and adds a Link when the drag ends on a different node. The overlay redraws the line from
 * start and end every time the top canvas draws.
 */
package calralia.network.interaction;

import android.graphics.Path;
import android.view.MotionEvent;

import calralia.Defaults;
import calralia.Point;
import calralia.core.layout.LinkRouter;
import calralia.model.Element;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

/**
 * A drag from one node to another adds a link between them to the box; a line follows the drag
 * meanwhile.
 */
public class CreateLinkInteraction extends Interaction {

	private Node from;
	/**
	 * The line's ends in view coordinates.
	 */
	private Point start, end;

	public CreateLinkInteraction(Network network) {
		super(network);
	}

	@Override
	protected boolean acceptDrag(MotionEvent down) {
		Element element = getElementAt(down);
		if (!(element instanceof Node)) {
			return false;
		}
		from = (Node) element;
		start = view.toViewPoint(LinkRouter.getNodeBounds(from, network).getCenter());
		// getOverlay creates the overlay here, which the later postInvalidate calls rely on; its
		// stroke takes the fill colour.
		getOverlay().strokeColor = Defaults.SELECTION_RECTANGLE_FILL_COLOR;
		return true;
	}

	@Override
	protected void onDrag(MotionEvent e, float dx, float dy) {
		end = new Point(e.getX(), e.getY());
		overlay.postInvalidate();
	}

	@Override
	protected void updateOverlay(Path path) {
		path.reset();
		if (end != null) {
			path.moveTo(start.x, start.y);
			path.lineTo(end.x, end.y);
		}
	}

	@Override
	protected void onDragEnd(MotionEvent up) {
		// Clearing end first makes the next overlay draw empty.
		end = null;
		overlay.postInvalidate();
		Element to = getElementAt(up);
		// Dropping on empty space, on a non-node or on the start node adds nothing.
		if (to instanceof Node && to != from) {
			network.getElementBox().add(new Link(from, (Node) to));
		}
	}
}
