/*
 * Narrows IHashCollection to a box type without adding any operations.
 */
package calralia.core.model;

import calralia.model.Data;

public interface IDataBox<T extends Data> extends IHashCollection<T>{
}
