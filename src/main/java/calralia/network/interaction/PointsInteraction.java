package calralia.network.interaction;

import calralia.network.Network;

public class PointsInteraction extends Interaction {

	public PointsInteraction(Network network) {
		super(network);
	}
}
