/*
 * Combines iteration, a ListEvent listener slot and filtering into one collection contract.
 */
package calralia.core.model;

import calralia.event.IHandler;
import calralia.event.ListEvent;
import calralia.filter.IFilter;
import calralia.model.Data;

public interface IHashCollection<T extends Data>
		extends IHashList<T>, IHandler<ListEvent<T>>, IFilter<T>{
}
