/*
 * Node subtype that adds no operations beyond INode.
 */
package calralia.core.model;

public interface IHost extends INode{
}
