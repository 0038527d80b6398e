/*
 * Element subtype that adds no operations.
 */
package calralia.core.model;

public interface INode
		extends IElement{

}
