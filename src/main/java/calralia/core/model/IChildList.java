/*
 * Declares one operation, adding a Data child, with a boolean result.
 */
package calralia.core.model;

import calralia.model.Data;

public interface IChildList {
	boolean addChild(Data child);
}
