/*
 * Combines child adding, a property-change listener slot, property-change listening and identity
 * into one data contract.
 */
package calralia.core.model;

import calralia.event.IHandler;
import calralia.event.IListener;
import calralia.event.PropertyChangeEvent;
import calralia.model.Identifiable;

public interface IData
		extends IChildList,IHandler<PropertyChangeEvent>, IListener<PropertyChangeEvent>,Identifiable{

}
