package calralia.network.interaction;

import calralia.network.Network;

/**
 * Base of the interactions that Defaults lists for each interaction mode.
 */
public abstract class Interaction {

	protected Network network;

	public Interaction(Network network) {
		this.network = network;
	}
}
