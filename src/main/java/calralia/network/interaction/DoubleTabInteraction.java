package calralia.network.interaction;

import calralia.network.Network;

public class DoubleTabInteraction extends Interaction {

	public DoubleTabInteraction(Network network) {
		super(network);
	}
}
