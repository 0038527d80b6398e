/*
 * A Link that also carries the ISubnetwork marker, so Element.invalidateVisibility stops its
 * ancestor walk there.
 */
package calralia.model;

/**
 * A link that holds a network of its own.
 */
public class LinkSubnetwork extends Link implements ISubnetwork {

	public LinkSubnetwork(Node from, Node to) {
		super(from, to);
	}
}
