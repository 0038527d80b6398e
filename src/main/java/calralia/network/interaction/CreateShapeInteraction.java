package calralia.network.interaction;

import calralia.network.Network;

public class CreateShapeInteraction extends Interaction {

	public CreateShapeInteraction(Network network) {
		super(network);
	}
}
