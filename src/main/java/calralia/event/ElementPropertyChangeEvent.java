/*
 * Property-change event whose source is an Element; getSource narrows the inherited untyped source
 * field by a cast.
 */
package calralia.event;

import calralia.model.Element;

public class ElementPropertyChangeEvent extends PropertyChangeEvent{

	public ElementPropertyChangeEvent(Element element, String propertyName, Object oldValue, Object newValue) {
		super(element,propertyName,oldValue,newValue);
	}
	
	public Element getSource(){
		return (Element)source;
	}
}
