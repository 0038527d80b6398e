/*
 * Joins two nodes and tracks four node references. The real ends from and to are fixed at
 * construction; the agents start equal to the ends and change only through vetoable property
 * events. The owning ElementBox calls attach and detach, which add the link to or remove it from
 * both ends' link lists, and detach also records the current agents as oldFrom and oldTo.
 * Visibility, looping and invalidity are judged on the agents, while getAnotherNode answers from
 * the real ends. Bend points live in a private list that callers only ever see as copies.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Consts;
import calralia.PathSegment;
import calralia.core.model.ILink;
import calralia.event.PropertyChangeEvent;
import calralia.network.LinkUI;
import calralia.network.Network;

/**
 * An element from one node to another. Its agents are the nodes that stand in for its ends
 * where it is drawn: the ends themselves, until the view sets others.
 */
public class Link extends Element implements ILink {

	private Node from;
	private Node to;
	private Node fromAgent;
	private Node toAgent;
	private Node oldFrom;
	private Node oldTo;
	/**
	 * The link's own segments in model coordinates, which routeLink bends it through.
	 */
	private List<PathSegment> pathSegments = new ArrayList<PathSegment>();

	public Link(Node from, Node to) {
		this.from = from;
		this.to = to;
		this.fromAgent = from;
		this.toAgent = to;
	}

	public Node getFrom() {
		return from;
	}

	public Node getTo() {
		return to;
	}

	/**
	 * The other real end.
	 */
	public Node getAnotherNode(Node end) {
		// Any node that is not from, including null, yields from; a link with from == to returns
		// that same node.
		return end == from ? to : from;
	}

	public Node getFromAgent() {
		return fromAgent;
	}

	public void setFromAgent(Node fromAgent) {
		if (this.fromAgent == fromAgent) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_LINK_FROM_AGENT, this.fromAgent, fromAgent);
		if (!beforeEvent(event)) {
			return;
		}
		this.fromAgent = fromAgent;
		onEvent(event);
	}

	public Node getToAgent() {
		return toAgent;
	}

	public void setToAgent(Node toAgent) {
		if (this.toAgent == toAgent) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_LINK_TO_AGENT, this.toAgent, toAgent);
		if (!beforeEvent(event)) {
			return;
		}
		this.toAgent = toAgent;
		onEvent(event);
	}

	/**
	 * The agents the link had when it last left its box.
	 */
	public Node getOldFrom() {
		return oldFrom;
	}

	public Node getOldTo() {
		return oldTo;
	}

	/**
	 * An end or an agent is missing.
	 */
	public boolean isInvalid() {
		return from == null || to == null || fromAgent == null || toAgent == null;
	}

	/**
	 * Both ends have the same agent.
	 */
	public boolean isLooped() {
		// Also true when both agents are null, a case isInvalid reports separately.
		return fromAgent == toAgent;
	}

	/**
	 * A copy: changing it does not change the link.
	 */
	public List<PathSegment> getPathSegments() {
		return new ArrayList<PathSegment>(pathSegments);
	}

	/**
	 * Fires "link.path.segments"; a null or empty list means none.
	 */
	public void setPathSegments(List<PathSegment> pathSegments) {
		List<PathSegment> newSegments = pathSegments == null ? new ArrayList<PathSegment>() : new ArrayList<PathSegment>(pathSegments);
		// No equality check precedes the event, so setting equal segments still fires it. The old
		// value is a fresh list, not the held one.
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_PATH_SEGMENTS, getPathSegments(), newSegments);
		if (!beforeEvent(event)) {
			return;
		}
		this.pathSegments = newSegments;
		onEvent(event);
	}

	public boolean hasPathSegments() {
		return !pathSegments.isEmpty();
	}

	/**
	 * Appends copies of the link's own segments to out, since routeLink changes the last one.
	 */
	public void toPathSegments(List<PathSegment> out) {
		for (PathSegment segment : pathSegments) {
			out.add(segment.clone());
		}
	}

	/**
	 * Also needs both agents shown, so a link inside a collapsed group is hidden with its ends, and
	 * a link whose end has left the box is hidden.
	 */
	@Override
	public boolean isVisible(Network network) {
		// The checks are ordered so that isInvalid short-circuits before a null agent reaches
		// contains or network.isVisible.
		return super.isVisible(network) && !isInvalid() && network.getElementBox().contains(fromAgent) && network.getElementBox().contains(toAgent)
				&& network.isVisible(fromAgent) && network.isVisible(toAgent);
	}

	@Override
	public Class<?> getUIClass() {
		return LinkUI.class;
	}

	/**
	 * Called by the ElementBox that takes the link in.
	 */
	void attach() {
		if (from != null) {
			// HashList.add ignores a link whose id is already in that list, so attaching twice, or
			// a link with from == to, stores it once per node.
			from.getLinks().add(this);
		}
		if (to != null) {
			to.getLinks().add(this);
		}
	}

	/**
	 * Called by the ElementBox that lets the link go.
	 */
	void detach() {
		if (from != null) {
			from.getLinks().removeById(getId());
		}
		if (to != null) {
			to.getLinks().removeById(getId());
		}
		// Saved after the removal, so oldFrom and oldTo report the agents the link had at the
		// moment it left.
		oldFrom = fromAgent;
		oldTo = toAgent;
	}
}
