/*
 * Adds an expanded flag to Node, changed through the usual veto-then-store pattern, and picks
 * GroupUI as its view class. Element.invalidateVisibility reads isExpanded on every ancestor
 * group, so collapsing a group hides its descendants once their visibility is recomputed.
 */
package calralia.model;

import calralia.Consts;
import calralia.Size;
import calralia.core.model.IGroup;
import calralia.event.PropertyChangeEvent;
import calralia.network.GroupUI;

/**
 * A node that holds other elements; its location is its centre. Collapsed, it stands in for
 * its children.
 */
public class Group extends Node implements IGroup {

	/**
	 * Defaults.GROUP_EXPANDED.
	 */
	private boolean expanded = true;

	public Group() {
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		if (this.expanded == expanded) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_GROUP_EXPANDED, this.expanded, expanded);
		if (!beforeEvent(event)) {
			return;
		}
		this.expanded = expanded;
		onEvent(event);
	}

	/**
	 * A group has no minimum size of its own: null makes the view use Defaults.GROUP_MIN_SIZE.
	 */
	public Size getGroupMinSize() {
		return null;
	}

	@Override
	public Class<?> getUIClass() {
		return GroupUI.class;
	}
}
