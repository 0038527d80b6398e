package calralia.network.interaction;

import android.graphics.Path;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

import calralia.Defaults;
import calralia.Point;
import calralia.Styles;
import calralia.core.layout.LinkRouter;
import calralia.model.Element;
import calralia.model.Link;
import calralia.model.ShapeNode;
import calralia.network.Network;

/**
 * Handles on the points of each selected shape node and on the control point of each selected
 * link; dragging one moves that point.
 */
public class PointsInteraction extends Interaction {

	private Element element;
	/**
	 * The index of the dragged shape point, -1 for a link's control point.
	 */
	private int index;

	public PointsInteraction(Network network) {
		super(network);
		getOverlay();
	}

	/**
	 * A link's control point (link.control.point), or while it has none the middle between its
	 * agents.
	 */
	private Point getControlPoint(Link link) {
		Point point = (Point) link.getStyle(Styles.LINK_CONTROL_POINT);
		if (point != null || link.isInvalid()) {
			return point;
		}
		Point from = LinkRouter.getNodeBounds(link.getFromAgent(), network).getCenter();
		Point to = LinkRouter.getNodeBounds(link.getToAgent(), network).getCenter();
		return new Point((from.x + to.x) / 2, (from.y + to.y) / 2);
	}

	@Override
	protected boolean acceptDrag(MotionEvent down) {
		for (Iterator<Element> it = network.getSelectionModel().iterator(); it.hasNext();) {
			element = it.next();
			if (element instanceof Link) {
				index = -1;
				Point point = getControlPoint((Link) element);
				if (point != null && isOnHandle(down, point, Defaults.INTERACTION_ANCHOR_POINTER_SIZE)) {
					return true;
				}
			} else if (element instanceof ShapeNode) {
				List<Point> points = ((ShapeNode) element).getPoints();
				for (index = 0; index < points.size(); index++) {
					if (isOnHandle(down, points.get(index), Defaults.INTERACTION_POINTER_SIZE)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDrag(MotionEvent e, float dx, float dy) {
		if (index < 0) {
			element.setStyle(Styles.LINK_CONTROL_POINT, toModel(e));
		} else {
			List<Point> points = ((ShapeNode) element).getPoints();
			points.set(index, toModel(e));
			((ShapeNode) element).setPoints(points);
		}
	}

	@Override
	protected void updateOverlay(Path path) {
		path.reset();
		for (Iterator<Element> it = network.getSelectionModel().iterator(); it.hasNext();) {
			Element selected = it.next();
			if (selected instanceof Link) {
				Point point = getControlPoint((Link) selected);
				if (point != null) {
					addHandle(path, point, Defaults.INTERACTION_ANCHOR_POINTER_SIZE);
				}
			} else if (selected instanceof ShapeNode) {
				for (Point point : ((ShapeNode) selected).getPoints()) {
					addHandle(path, point, Defaults.INTERACTION_POINTER_SIZE);
				}
			}
		}
	}
}
