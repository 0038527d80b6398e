package calralia.network.interaction;

import calralia.network.Network;

public class ZoomInteraction extends Interaction {

	public ZoomInteraction(Network network) {
		super(network);
	}
}
