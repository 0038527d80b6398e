package calralia.network.interaction;

import calralia.network.Network;

public class CreateLinkInteraction extends Interaction {

	public CreateLinkInteraction(Network network) {
		super(network);
	}
}
