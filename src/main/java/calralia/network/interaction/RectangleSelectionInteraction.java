/*
 * Takes drags that start where no element lies and stretches a rectangle in view coordinates from
 * the down point to the finger. On release it converts the rectangle to model coordinates and
 * replaces the selection with every visible element whose bounds meet it.
 */
package calralia.network.interaction;

import android.graphics.Path;
import android.view.MotionEvent;

import calralia.Action;
import calralia.Rect;
import calralia.model.Element;
import calralia.model.SelectionModel;
import calralia.network.Network;

/**
 * A drag that starts on empty space draws a rectangle and selects the elements it meets.
 */
public class RectangleSelectionInteraction extends Interaction {

	/**
	 * The dragged rectangle in view coordinates, null when there is none.
	 */
	private Rect rect;

	public RectangleSelectionInteraction(Network network) {
		super(network);
	}

	@Override
	protected boolean acceptDrag(MotionEvent down) {
		if (getElementAt(down) != null) {
			return false;
		}
		rect = new Rect(down.getX(), down.getY(), 0, 0);
		getOverlay();
		return true;
	}

	@Override
	protected void onDrag(MotionEvent e, float dx, float dy) {
		// Width and height turn negative when dragging up or left; onDragEnd normalizes them.
		rect.width = e.getX() - rect.x;
		rect.height = e.getY() - rect.y;
		overlay.postInvalidate();
	}

	@Override
	protected void updateOverlay(Path path) {
		path.reset();
		if (rect != null) {
			path.addRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, Path.Direction.CW);
		}
	}

	@Override
	protected void onDragEnd(MotionEvent up) {
		// Normalized from the down point and the up event: down (100,80) and up (40,120) give
		// (40,80,60,40), which is then converted to model coordinates.
		final Rect modelRect = view.toModelRect(new Rect(Math.min(rect.x, up.getX()), Math.min(rect.y, up.getY()), Math.abs(up.getX() - rect.x), Math.abs(up.getY() - rect.y)));
		rect = null;
		overlay.postInvalidate();
		final SelectionModel selectionModel = network.getSelectionModel();
		// Clearing first makes the rectangle replace the selection rather than add to it.
		selectionModel.clear();
		network.forEachVisibleElement(new Action<Element>() {
			@Override
			public boolean action(Element element) {
				Rect bounds = view.getBounds(element);
				if (bounds != null && modelRect.intersects(bounds)) {
					selectionModel.select(element);
				}
				return true;
			}
		});
	}
}
