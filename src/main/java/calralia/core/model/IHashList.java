/*
 * Iterable over Identifiable items, declaring no operations of its own.
 */
package calralia.core.model;

import calralia.model.Identifiable;

public interface IHashList<T extends Identifiable> extends Iterable<T>{
}
