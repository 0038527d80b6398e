/*
 * Shows square handles for the selected elements and lets a drag move the one under its start.
 * getHandles decides each element's points and serves both hit-testing in acceptDrag and drawing
 * in updateOverlay. The order it lists points in is the index that onDrag writes back by. A
 * dragged point is set to the event's model position, replacing a ShapeNode's point, a link's
 * segment point, or its control point style.
 */
package calralia.network.interaction;

import android.graphics.Path;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import calralia.Consts;
import calralia.Defaults;
import calralia.PathSegment;
import calralia.Point;
import calralia.Styles;
import calralia.core.layout.LinkRouter;
import calralia.model.Element;
import calralia.model.Link;
import calralia.model.ShapeNode;
import calralia.network.Network;

/**
 * Handles on the points of each selected shape node, on the points of each selected link's own
 * segments, and on the control point of each selected link whose route reads it; dragging one
 * moves that point.
 */
public class PointsInteraction extends Interaction {

	/**
	 * acceptDrag's search leaves the element and index here for onDrag; both keep their last
	 * values when no handle is hit.
	 */
	private Element element;
	/**
	 * The index of the dragged point among the element's handles.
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
		// An invalid link without its own control point yields null, so it gets no handle.
		if (point != null || link.isInvalid()) {
			return point;
		}
		Point from = LinkRouter.getNodeBounds(link.getFromAgent(), network).getCenter();
		Point to = LinkRouter.getNodeBounds(link.getToAgent(), network).getCenter();
		// For example, agents centred at (0,0) and (100,40) give (50,20).
		return new Point((from.x + to.x) / 2, (from.y + to.y) / 2);
	}

	/**
	 * The points the element's handles sit on: a shape node's points, the points of a link's own
	 * segments, else the control point of a link whose route reads it (orthogonal.* and extend.*).
	 */
	private List<Point> getHandles(Element element) {
		if (element instanceof ShapeNode) {
			return ((ShapeNode) element).getPoints();
		}
		List<Point> points = new ArrayList<Point>();
		if (!(element instanceof Link)) {
			return points;
		}
		Link link = (Link) element;
		String type = (String) network.getStyle(link, Styles.LINK_TYPE);
		for (PathSegment segment : link.getPathSegments()) {
			for (Point point : segment.points) {
				// Null entries are skipped here, just as onDrag skips them when counting.
				if (point != null) {
					points.add(point);
				}
			}
		}
		// A link with its own segments, or a looped one, gets no control-point handle.
		if (!link.hasPathSegments() && !link.isLooped() && (type.startsWith(Consts.LINK_TYPE_ORTHOGONAL) || LinkRouter.isExtendStyle(type))) {
			Point point = getControlPoint(link);
			if (point != null) {
				points.add(point);
			}
		}
		return points;
	}

	private static float getHandleSize(Element element) {
		// Links use the anchor pointer size, all other elements the plain pointer size.
		return element instanceof Link ? Defaults.INTERACTION_ANCHOR_POINTER_SIZE : Defaults.INTERACTION_POINTER_SIZE;
	}

	@Override
	protected boolean acceptDrag(MotionEvent down) {
		for (Iterator<Element> it = network.getSelectionModel().iterator(); it.hasNext();) {
			// The first handle hit wins, in selection order and then in point order.
			element = it.next();
			List<Point> points = getHandles(element);
			for (index = 0; index < points.size(); index++) {
				if (isOnHandle(down, points.get(index), getHandleSize(element))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDrag(MotionEvent e, float dx, float dy) {
		if (element instanceof ShapeNode) {
			List<Point> points = ((ShapeNode) element).getPoints();
			// The list is changed in place and then handed back to setPoints.
			points.set(index, toModel(e));
			((ShapeNode) element).setPoints(points);
		} else if (((Link) element).hasPathSegments()) {
			// the index counts the segments' points as getHandles lists them
			List<PathSegment> segments = new ArrayList<PathSegment>();
			int i = 0;
			for (PathSegment segment : ((Link) element).getPathSegments()) {
				// Each segment is cloned and the new list is set on the link.
				PathSegment copy = segment.clone();
				for (int j = 0; j < copy.points.length; j++) {
					// With segments [a, null] and [b, c], index 1 is b, because the null is not
					// counted.
					if (copy.points[j] != null && i++ == index) {
						copy.points[j] = toModel(e);
					}
				}
				segments.add(copy);
			}
			((Link) element).setPathSegments(segments);
		} else {
			// Otherwise the handle was the control point, which is stored as the
			// link.control.point style.
			element.setStyle(Styles.LINK_CONTROL_POINT, toModel(e));
		}
	}

	@Override
	protected void updateOverlay(Path path) {
		path.reset();
		for (Iterator<Element> it = network.getSelectionModel().iterator(); it.hasNext();) {
			Element selected = it.next();
			for (Point point : getHandles(selected)) {
				addHandle(path, point, getHandleSize(selected));
			}
		}
	}
}
