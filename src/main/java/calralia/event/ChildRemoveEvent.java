package calralia.event;

import calralia.model.Data;

public class ChildRemoveEvent extends PropertyChangeEvent {

	/**
	 * The removed child travels in newValue; oldValue is always null.
	 */
	public ChildRemoveEvent(Data data, Object newChild) {
		super(data, "child.remove", null, newChild);
	}

}
