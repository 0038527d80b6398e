package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Point;
import calralia.event.PropertyChangeEvent;

/**
 * A node drawn as a shape; its location is shifted by its bounds' origin.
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
		List<Point> newPoints = new ArrayList<Point>(points);
		PropertyChangeEvent event = createPropertyChangeEvent("points", getPoints(), newPoints);
		if (!beforeEvent(event)) {
			return;
		}
		this.points = newPoints;
		onEvent(event);
	}
}
