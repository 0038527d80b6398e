/*
 * Holds a group of Link objects used with a Network, with operations to change membership, attach
 * to a network, count links and compute a layout offset per LinkUI.
 */
package calralia.core.model;

import java.util.List;

import calralia.model.Link;
import calralia.network.LinkUI;
import calralia.network.Network;

public interface ILinkBundle{
	
	List<Link> getLinks();
	
	boolean hasLinks();
	
	boolean addLink(Link link, Network network);
	
	void clearLinks();
	
	boolean attachTo(Network network);
	
	boolean removeLink(Link link);
	
	boolean isEmpty();
	
	float getOffset(LinkUI link);
	
	void updateLayout(Network network);

	int countLinks(Network network);
}
