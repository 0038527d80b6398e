/*
 * Adds no state of its own: the constructor passes the element, the property name and both values
 * straight to PropertyChangeEvent.
 */
package calralia.alarm;

import calralia.event.PropertyChangeEvent;
import calralia.model.Element;

/**
 * Fired from the element whose alarm state changed.
 */
public class AlarmStateChangeEvent extends PropertyChangeEvent {

	public AlarmStateChangeEvent(Element element, String propertyName, Object oldValue, Object newValue) {
		super(element, propertyName, oldValue, newValue);
	}
}
