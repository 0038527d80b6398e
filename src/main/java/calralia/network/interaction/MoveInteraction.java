package calralia.network.interaction;

import calralia.network.Network;

public class MoveInteraction extends Interaction {

	public MoveInteraction(Network network) {
		super(network);
	}
}
