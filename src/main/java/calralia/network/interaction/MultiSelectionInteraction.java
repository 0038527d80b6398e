/*
 * Overrides SelectionInteraction's select step to toggle: deselect is tried first, and when it
 * reports that nothing was removed, the element is selected instead.
 */
package calralia.network.interaction;

import calralia.model.Element;
import calralia.model.SelectionModel;
import calralia.network.Network;

/**
 * A tap adds the element under it to the selection, or takes it out again.
 */
public class MultiSelectionInteraction extends SelectionInteraction {

	public MultiSelectionInteraction(Network network) {
		super(network);
	}

	@Override
	protected void select(SelectionModel selectionModel, Element element) {
		if (!selectionModel.deselect(element)) {
			selectionModel.select(element);
		}
	}
}
