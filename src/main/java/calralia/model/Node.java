/*
 * Gives an element a position. The location is the anchor point, and calculateBounds derives the
 * box by subtracting the anchor offset, which comes from the fixed anchor position and the size,
 * or an empty size when none is set. The location is copied on set and on get, so callers never
 * share the stored Point. The links list is filled by Link.attach and emptied by Link.detach,
 * while followers is a plain list handed out as is. The content type stays null until set, and
 * getContentType falls back to the default meanwhile.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Consts;
import calralia.Defaults;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Utils;
import calralia.core.layout.DrawUtil;
import calralia.core.model.INode;
import calralia.event.PropertyChangeEvent;
import calralia.network.NodeUI;

/**
 * An element placed at a location, with the links attached to it and the nodes it hosts.
 */
public class Node extends Element implements INode {

	/**
	 * Where the anchor point sits.
	 */
	private Point location = new Point();
	private Size size;
	private HashList<Link> links = new HashList<Link>();
	private List<Node> followers = new ArrayList<Node>();
	/**
	 * Consts.CONTENT_TYPE_IMAGE or CONTENT_TYPE_SHAPE; null takes Defaults.CONTENT_TYPE.
	 */
	private Integer contentType;

	public Node() {
	}

	/**
	 * A copy: changing it does not move the node.
	 */
	public Point getLocation() {
		return location == null ? null : location.clone();
	}

	/**
	 * Fires "location" before it returns.
	 */
	public void setLocation(Point location) {
		// The comparison uses the caller's point before it is copied. A null location is accepted;
		// calculateBounds then returns null, while getX and getY dereference it.
		if (Utils.equals(this.location, location)) {
			return;
		}
		Point newLocation = location == null ? null : location.clone();
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_LOCATION, getLocation(), newLocation);
		if (!beforeEvent(event)) {
			return;
		}
		this.location = newLocation;
		onEvent(event);
	}

	public float getX() {
		return location.x;
	}

	public float getY() {
		return location.y;
	}

	/**
	 * The size set, or null.
	 */
	public Size getSize() {
		return size;
	}

	public void setSize(Size size) {
		if (Utils.equals(this.size, size)) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_SIZE, this.size, size);
		if (!beforeEvent(event)) {
			return;
		}
		this.size = size;
		onEvent(event);
	}

	/**
	 * Never null: the size set, else an empty size.
	 */
	public Size getCalculateSize() {
		return size == null ? new Size() : size.clone();
	}

	/**
	 * The shared constant (Defaults.NODE_ANCHOR_POSITION), never a copy.
	 */
	public Position getAnchorPosition() {
		return Defaults.NODE_ANCHOR_POSITION;
	}

	/**
	 * The anchor's offset from the top left of the node's box.
	 */
	public Point getAnchorPoint() {
		Size size = getCalculateSize();
		return DrawUtil.anchorPointOf(getAnchorPosition(), size.width, size.height);
	}

	/**
	 * The box around the location, or null without one.
	 */
	public Rect calculateBounds() {
		if (location == null) {
			return null;
		}
		Point anchor = getAnchorPoint();
		Size size = getCalculateSize();
		// Example: location (100, 50), size 40 x 20 and an anchor point of (20, 10) give a box at
		// (80, 40), 40 wide and 20 high.
		return new Rect(location.x - anchor.x, location.y - anchor.y, size.width, size.height);
	}

	/**
	 * The links in a box that start or end at this node.
	 */
	public HashList<Link> getLinks() {
		return links;
	}

	/**
	 * The live list, not a copy; changes made through it fire no event.
	 */
	public List<Node> getFollowers() {
		return followers;
	}

	public boolean hasFollowers() {
		return !followers.isEmpty();
	}

	public int getContentType() {
		return contentType != null ? contentType : Defaults.CONTENT_TYPE;
	}

	/**
	 * With Consts.CONTENT_TYPE_SHAPE the node shows the shape of its shape.type style instead of
	 * its image.
	 */
	public void setContentType(int contentType) {
		// Compared with the resolved value, so setting the default on an unset node fires nothing
		// and leaves the field null.
		if (getContentType() == contentType) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_CONTENT_TYPE, getContentType(), contentType);
		if (!beforeEvent(event)) {
			return;
		}
		this.contentType = contentType;
		onEvent(event);
	}

	@Override
	public Class<?> getUIClass() {
		return NodeUI.class;
	}
}
