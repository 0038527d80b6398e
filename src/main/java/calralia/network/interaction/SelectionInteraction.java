package calralia.network.interaction;

import calralia.network.Network;

public class SelectionInteraction extends Interaction {

	public SelectionInteraction(Network network) {
		super(network);
	}
}
