/*
 * A Data hash collection that restates the ListEvent handler IHashCollection already has.
 */
package calralia.core.model;

import calralia.event.IHandler;
import calralia.event.ListEvent;
import calralia.model.Data;

public interface ISelectionModel<T extends Data>
		extends IHashCollection<T>,IHandler<ListEvent<T>>{
}
