/*
 * A host that also reports whether it is expanded.
 */
package calralia.core.model;

public interface IGroup extends IHost {

	boolean isExpanded();
}
