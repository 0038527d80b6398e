/*
 * Stores its geometry as points in model coordinates rather than as a location. getLocation always
 * returns the origin, and setLocation treats its argument as an offset that moves every point. The
 * bounds are the min/max box of the points, and getX and getY are that box's centre, so the node's
 * position follows its points. The point list is copied on the way in and out, and the content
 * type is fixed to shape whatever setContentType stores.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Consts;
import calralia.Point;
import calralia.Rect;
import calralia.event.PropertyChangeEvent;

/**
 * A node drawn as the shape of its points. It has no location of its own: its points are in model
 * coordinates, and setLocation moves them by the given offset, which is what
 * LinkRouter.setNodeLocation works out from the shape's bounds.
 */
public class ShapeNode extends Node {

	/**
	 * The shape's points in model coordinates.
	 */
	private List<Point> points = new ArrayList<Point>();

	public ShapeNode() {
	}

	/**
	 * A copy: changing it does not change the shape.
	 */
	public List<Point> getPoints() {
		return new ArrayList<Point>(points);
	}

	/**
	 * Fires "points".
	 */
	public void setPoints(List<Point> points) {
		// Unlike Link.setPathSegments, a null list is not turned into an empty one; the ArrayList
		// copy throws on it before any event.
		List<Point> newPoints = new ArrayList<Point>(points);
		PropertyChangeEvent event = createPropertyChangeEvent("points", getPoints(), newPoints);
		if (!beforeEvent(event)) {
			return;
		}
		this.points = newPoints;
		onEvent(event);
	}

	@Override
	public Point getLocation() {
		return new Point();
	}

	/**
	 * Moves the points by the offset; fires "location" with the offset as its new value.
	 */
	@Override
	public void setLocation(Point offset) {
		// A null or zero offset moves nothing and fires no event.
		if (offset == null || (offset.x == 0 && offset.y == 0)) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_LOCATION, new Point(), offset.clone());
		if (!beforeEvent(event)) {
			return;
		}
		List<Point> moved = new ArrayList<Point>();
		for (Point point : points) {
			// Each point is cloned before it is offset, so Point objects still held through an
			// earlier getPoints copy are not moved.
			moved.add(point.clone().offset(offset));
		}
		points = moved;
		onEvent(event);
	}

	/**
	 * The centre of the points' bounds.
	 */
	@Override
	public float getX() {
		Rect bounds = calculateBounds();
		return bounds == null ? 0 : bounds.getCenter().x;
	}

	@Override
	public float getY() {
		Rect bounds = calculateBounds();
		return bounds == null ? 0 : bounds.getCenter().y;
	}

	/**
	 * The bounds of the points, or null without any.
	 */
	@Override
	public Rect calculateBounds() {
		if (points.isEmpty()) {
			return null;
		}
		// Example: points (0, 0), (4, 1) and (2, 3) give left 0, top 0, right 4 and bottom 3, a 4
		// x 3 box whose centre (2, 1.5) is what getX and getY return.
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		for (Point point : points) {
			left = Math.min(left, point.x);
			top = Math.min(top, point.y);
			right = Math.max(right, point.x);
			bottom = Math.max(bottom, point.y);
		}
		return new Rect(left, top, right - left, bottom - top);
	}

	@Override
	public int getContentType() {
		return Consts.CONTENT_TYPE_SHAPE;
	}
}
