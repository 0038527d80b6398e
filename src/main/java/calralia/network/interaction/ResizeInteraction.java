/*
 * Draws a square handle on each corner of the body bounds of every visible selected node other
 * than a shape node, and takes a drag that starts on one. The starting value is the node's size,
 * or its body size when none is set. Each drag step grows or shrinks that size on both sides of
 * the node and writes it back with setSize.
 */
package calralia.network.interaction;

import android.graphics.Path;
import android.view.MotionEvent;

import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.Size;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.network.Network;

/**
 * Handles on the corners of each selected node but a shape node; dragging one changes the node's size about its
 * centre.
 */
public class ResizeInteraction extends Interaction {

	private Node node;
	private Size size;
	/**
	 * The side of the dragged corner: -1 left or top, 1 right or bottom.
	 */
	private int xSide, ySide;

	public ResizeInteraction(Network network) {
		super(network);
		getOverlay();
	}

	@Override
	protected boolean acceptDrag(MotionEvent down) {
		for (Node selected : getSelectedNodes()) {
			// a shape node is reshaped by its point handles
			Rect body = selected instanceof ShapeNode ? null : view.getBodyBounds(selected);
			// corners 0 to 3: left top, right top, left bottom, right bottom
			for (int corner = 0; body != null && corner < 4; corner++) {
				// Corner 0 gives x -1, y -1, corner 1 gives x 1, y -1, and corner 3 gives x 1, y
				// 1.
				int x = corner % 2 * 2 - 1, y = corner / 2 * 2 - 1;
				if (isOnHandle(down, corner(body, x, y), Defaults.INTERACTION_RESIZE_POINTER_SIZE)) {
					node = selected;
					// Without a set size, the body bounds' size seeds the resize.
					size = selected.getSize() != null ? selected.getSize() : new Size(body.width, body.height);
					xSide = x;
					ySide = y;
					return true;
				}
			}
		}
		return false;
	}

	private static Point corner(Rect body, int x, int y) {
		return new Point(x < 0 ? body.x : body.getRight(), y < 0 ? body.y : body.getBottom());
	}

	@Override
	protected void onDrag(MotionEvent e, float dx, float dy) {
		float scale = view.getScale();
		// the node keeps its centre, so both sides move
		size = new Size(Math.max(1, size.width + 2 * xSide * dx / scale), Math.max(1, size.height + 2 * ySide * dy / scale));
		node.setSize(size);
	}

	@Override
	protected void updateOverlay(Path path) {
		path.reset();
		for (Node selected : getSelectedNodes()) {
			Rect body = selected instanceof ShapeNode ? null : view.getBodyBounds(selected);
			for (int corner = 0; body != null && corner < 4; corner++) {
				addHandle(path, corner(body, corner % 2 * 2 - 1, corner / 2 * 2 - 1), Defaults.INTERACTION_RESIZE_POINTER_SIZE);
			}
		}
	}
}
