/*
 * Property-change event sourced on the parent, with the added child as new value.
 */
package calralia.event;

import calralia.Consts;
import calralia.model.Data;

public class ChildAddEvent extends PropertyChangeEvent{

	public ChildAddEvent(Data parent, Object child) {
		super(parent, Consts.PROPERTYNAME_CHILD_ADD, null, child);
	}

}
