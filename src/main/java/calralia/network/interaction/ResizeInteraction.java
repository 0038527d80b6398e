package calralia.network.interaction;

import calralia.network.Network;

public class ResizeInteraction extends Interaction {

	public ResizeInteraction(Network network) {
		super(network);
	}
}
