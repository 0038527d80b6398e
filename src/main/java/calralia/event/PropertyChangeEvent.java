/*
 * Event of type "property.change" naming a property with its old and new values; the property name
 * doubles as the event kind.
 */
package calralia.event;

public class PropertyChangeEvent extends Event {
	public String propertyName;
	public Object oldValue;
	public Object newValue;
	
	public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue){
		super(source,"property.change",propertyName);
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * Renders as, e.g., [width : 10 > 20].
	 */
	public String toString() {		
		return "["+propertyName + " : " + oldValue + " > "+ newValue+"]";
	}
}
