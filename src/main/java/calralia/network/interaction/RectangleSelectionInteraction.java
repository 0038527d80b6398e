package calralia.network.interaction;

import calralia.network.Network;

public class RectangleSelectionInteraction extends Interaction {

	public RectangleSelectionInteraction(Network network) {
		super(network);
	}
}
