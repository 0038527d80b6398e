/*
 * Subtype of IData with no further operations.
 */
package calralia.core.model;

public interface ILayer extends IData{
}
