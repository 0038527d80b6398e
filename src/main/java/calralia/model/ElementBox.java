/*
 * Keeps the network's elements and owns one LayerBox, created with the box and never replaced. The
 * traversal visits each root from getRoots and recurses into getChildren in pre-order, passing one
 * Action that can stop the whole walk by returning false. That false propagates up through every
 * recursion level and out of the public method.
 */
package calralia.model;

import calralia.Action;
import calralia.core.model.IElementBox;

/**
 * The elements of a network, with its layers.
 */
public class ElementBox extends DataBox<Element> implements IElementBox {

	private final LayerBox layerBox = new LayerBox();

	public LayerBox getLayerBox() {
		return layerBox;
	}

	/**
	 * Each root in stacking order, followed by its descendants (pre-order): the drawing order.
	 * Stops when the action returns false.
	 */
	public boolean forEachByDepthFirst(Action<Data> action) {
		for (Element root : getRoots()) {
			if (!forEachByDepthFirst(root, action)) {
				return false;
			}
		}
		return true;
	}

	private static boolean forEachByDepthFirst(Data data, Action<Data> action) {
		if (!action.action(data)) {
			return false;
		}
		// Children are cast to Data without a check, so every child must be a Data.
		for (Object child : data.getChildren()) {
			if (!forEachByDepthFirst((Data) child, action)) {
				return false;
			}
		}
		return true;
	}
}
