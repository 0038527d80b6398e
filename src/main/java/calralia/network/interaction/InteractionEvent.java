/*
 * Carries a kind string and the elements concerned; the base Event gets the network as its source,
 * the fixed type "interaction", and the kind.
 */
package calralia.network.interaction;

import java.util.List;

import calralia.event.Event;
import calralia.model.Element;
import calralia.network.Network;

/**
 * Fired by interactions on the network's interaction dispatcher, e.g. "element.move.start" and
 * "element.move.end" with the moved elements.
 */
public class InteractionEvent extends Event {

	private List<? extends Element> datas;

	public InteractionEvent(Network source, String kind, List<? extends Element> datas) {
		super(source, "interaction", kind);
		this.datas = datas;
	}

	public List<? extends Element> getDatas() {
		return datas;
	}
}
