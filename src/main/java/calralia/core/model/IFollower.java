/*
 * Subtype of IData that declares no operations of its own.
 */
package calralia.core.model;

public interface IFollower extends IData{

}
