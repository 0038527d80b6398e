/*
 * Joins the IData contract with style lookup by key, adding nothing else.
 */
package calralia.core.model;

public interface IElement
		extends IData, IStyle{
}
