/*
 * An event of category "view" whose source is the network and whose kind is the string passed in.
 */
package calralia.network.interaction;

import calralia.event.Event;
import calralia.network.Network;

/**
 * Fired by the view on the network's view dispatcher; kinds are "invalidate", "validate.start"
 * and "validate.end".
 */
public class ViewEvent extends Event {

	public ViewEvent(Network source, String kind) {
		super(source, "view", kind);
	}
}
