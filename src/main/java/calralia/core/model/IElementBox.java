/*
 * Fixes the data box element type to Element, adding no methods.
 */
package calralia.core.model;

import calralia.model.Element;

public interface IElementBox extends IDataBox<Element>{
}
