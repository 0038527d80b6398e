/*
 * Empty contract with no methods and no supertypes.
 */
package calralia.core.model;

public interface ILink{

}
