/*
 * Property-change event sourced on the parent, with the removed child as new value and null old
 * value.
 */
package calralia.event;

import calralia.Consts;
import calralia.model.Data;

public class ChildRemoveEvent extends PropertyChangeEvent {

	public ChildRemoveEvent(Data parent, Object child) {
		super(parent, Consts.PROPERTYNAME_CHILD_REMOVE, null, child);
	}

}
