package calralia.network.interaction;

import calralia.network.Network;

public class PanInteraction extends Interaction {

	public PanInteraction(Network network) {
		super(network);
	}
}
