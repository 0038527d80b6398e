/*
 * Measures and draws a group. When the group is expanded and is not a subnetwork, its body becomes
 * a box around the bounds of its visible child nodes, grown to a minimum size, and the node's own
 * body drawing is skipped. Otherwise every step falls back to NodeUI. measure() must run before
 * validateLocation(), because only measure fills childBounds, which validateLocation reads.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;

import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.Size;
import calralia.core.layout.LinkRouter;
import calralia.model.Group;
import calralia.model.ISubnetwork;
import calralia.model.Node;

/**
 * A group. Expanded, its body is a background (styles group.*) around its visible children, at
 * least its minimum size; collapsed, it shows like a node with the group image (a subnetwork
 * with the subnetwork image).
 */
public class GroupUI extends NodeUI {

	/**
	 * The children's bounds in model coordinates, while expanded.
	 */
	private Rect childBounds;

	public GroupUI(Group group, Network network) {
		super(group, network);
	}

	/**
	 * A subnetwork shows its image: its children show only while it is the current subnetwork.
	 */
	private boolean isExpanded() {
		// Both conditions are needed, so a subnetwork always takes the collapsed path in measure,
		// validateLocation and onDrawBody, even when its expanded flag is set.
		return ((Group) getData()).isExpanded() && !(getData() instanceof ISubnetwork);
	}

	@Override
	protected Object getDefaultImage() {
		return getData() instanceof ISubnetwork ? Defaults.SUBNETWORK_IMAGE : Defaults.GROUP_IMAGE;
	}

	@Override
	protected String getBodyStyle() {
		return isExpanded() ? "group" : "node";
	}

	@Override
	protected void measure() {
		if (!isExpanded()) {
			super.measure();
			return;
		}
		Group group = (Group) getData();
		Size size = group.getGroupMinSize();
		if (size == null || size.isEmpty()) {
			size = Defaults.GROUP_MIN_SIZE;
		}
		Rect rect = new Rect();
		for (Object child : group.getChildren()) {
			Rect childRect;
			// Children that are not nodes, are hidden, or have no bounds are left out, so they
			// never stretch the body.
			if (child instanceof Node && network.isVisible((Node) child) && (childRect = LinkRouter.getNodeBounds((Node) child, network)) != null) {
				rect.add(childRect);
			}
		}
		// An empty union here means no child added any area.
		if (rect.isEmpty()) {
			// no visible children: the minimum size around the group's location
			Point point = group.getLocation();
			rect = point == null ? new Rect() : new Rect(point.x, point.y, 0, 0);
		}
		// The box grows evenly on both sides. For example, children spanning x 100 to 140 (width
		// 40) with a minimum width of 60 move x to 90 and set the width to 60.
		if (rect.width < size.width) {
			rect.x -= (size.width - rect.width) / 2;
			rect.width = size.width;
		}
		if (rect.height < size.height) {
			rect.y -= (size.height - rect.height) / 2;
			rect.height = size.height;
		}
		// Kept for validateLocation, which turns it into a location.
		childBounds = rect;
		setMeasuredSize(rect.width, rect.height);
	}

	/**
	 * Expanded, the body lies on the children's bounds.
	 */
	@Override
	protected void validateLocation() {
		if (!isExpanded()) {
			super.validateLocation();
			return;
		}
		// The children's model box is made relative to the element's bounds and the body offset,
		// so the drawn body lands on the children.
		location = new Point(childBounds.x - bounds.x - bodyOffsetX, childBounds.y - bounds.y - bodyOffsetY);
	}

	/**
	 * Expanded, the body is the background alone.
	 */
	@Override
	protected void onDrawBody(Canvas g, Paint paint, boolean isSelectedMode, boolean isOutlineMode) {
		if (!isExpanded()) {
			super.onDrawBody(g, paint, isSelectedMode, isOutlineMode);
		}
	}
}
