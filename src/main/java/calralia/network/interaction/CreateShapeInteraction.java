/*
 * Collects tapped points in model coordinates. On a double tap it turns them into a ShapeNode when
 * there are at least two, then starts a fresh list in either case. The overlay joins the points in
 * order and puts a square handle on each. It converts them to view coordinates at every draw, so
 * they stay in place under pan and zoom.
 */
package calralia.network.interaction;

import android.graphics.Path;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import calralia.Defaults;
import calralia.Point;
import calralia.model.ShapeNode;
import calralia.network.Network;

/**
 * Each tap adds a point, shown as a line on the way; a double tap makes a ShapeNode of the points
 * and adds it to the box.
 */
public class CreateShapeInteraction extends Interaction {

	/**
	 * In model coordinates.
	 */
	private List<Point> points = new ArrayList<Point>();

	public CreateShapeInteraction(Network network) {
		super(network);
		// Created up front so onTap can invalidate the overlay from the first tap.
		getOverlay();
	}

	@Override
	protected void onTap(MotionEvent e) {
		points.add(toModel(e));
		overlay.postInvalidate();
	}

	/**
	 * The double tap's first tap has added its own point already, so a bare double tap has one
	 * point and makes no shape.
	 */
	@Override
	protected void onDoubleTap(MotionEvent e) {
		if (points.size() > 1) {
			ShapeNode node = new ShapeNode();
			node.setPoints(points);
			network.getElementBox().add(node);
		}
		// A new list leaves the one handed to setPoints untouched.
		points = new ArrayList<Point>();
		overlay.postInvalidate();
	}

	@Override
	protected void updateOverlay(Path path) {
		path.reset();
		for (int i = 0; i < points.size(); i++) {
			Point point = view.toViewPoint(points.get(i));
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		for (Point point : points) {
			addHandle(path, point, Defaults.INTERACTION_POINTER_SIZE);
		}
	}
}
