package calralia.network.interaction;

import calralia.network.Network;

public class MultiSelectionInteraction extends Interaction {

	public MultiSelectionInteraction(Network network) {
		super(network);
	}
}
