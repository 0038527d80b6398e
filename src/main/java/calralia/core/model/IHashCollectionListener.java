/*
 * Generic type bounded by Data that declares no methods.
 */
package calralia.core.model;

import calralia.model.Data;

public interface IHashCollectionListener<T extends Data>{
}
