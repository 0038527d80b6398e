/*
 * Element property-change event subtype with no members of its own.
 */
package calralia.event;

import calralia.model.Element;

public class StyleChangeEvent extends ElementPropertyChangeEvent{

	public StyleChangeEvent(Element element, String propertyName, Object oldValue, Object newValue) {
		super(element,propertyName,oldValue,newValue);
	}

}
