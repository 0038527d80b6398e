/*
 * Turns a tap into a selection change: the element found under the touch point replaces the whole
 * selection in the network's selection model, and a tap that finds no element clears it.
 */
package calralia.network.interaction;

import android.view.MotionEvent;

import calralia.model.Element;
import calralia.model.SelectionModel;
import calralia.network.Network;

/**
 * A tap selects the element under it alone, or clears the selection on empty space.
 */
public class SelectionInteraction extends Interaction {

	public SelectionInteraction(Network network) {
		super(network);
	}

	@Override
	protected void onTap(MotionEvent e) {
		Element element = getElementAt(e);
		SelectionModel selectionModel = network.getSelectionModel();
		if (element == null) {
			selectionModel.clear();
		} else {
			select(selectionModel, element);
		}
	}

	/**
	 * Clearing first leaves the tapped element as the only selected one; because the method is
	 * protected, a subclass can override it to change how the element joins the selection.
	 */
	protected void select(SelectionModel selectionModel, Element element) {
		selectionModel.clear();
		selectionModel.select(element);
	}
}
