/*
 * Orders the layers of one element box, and the constructor adds a layer so that index 0 exists
 * for inLayer to fall back on. Layers are found by id from an element's layer id, and walked from
 * top to bottom by forEachReverse.
 */
package calralia.model;

import calralia.Action;
import calralia.core.model.ILayerBox;

/**
 * The layers of an element box, first (bottom) to last (top). It always holds a first layer.
 */
public class LayerBox extends DataBox<Layer> implements ILayerBox {

	public LayerBox() {
		add(new Layer());
	}

	public Layer getByIndex(int index) {
		return datas.getByIndex(index);
	}

	/**
	 * An element is in the layer its layer id names, or in the first layer when it names none
	 * of this box; so it is in exactly one.
	 */
	public boolean inLayer(Element element, Layer layer) {
		// Example: with layers of ids 5 and 9 at indexes 0 and 1, an element still holding its
		// initial layer id -1 finds no layer and belongs to the one at index 0.
		Layer own = getById(element.getLayerId());
		return (own != null ? own : getByIndex(0)) == layer;
	}

	/**
	 * Last (top) to first; stops when the action returns false.
	 */
	public boolean forEachReverse(Action<Layer> action) {
		for (int i = size() - 1; i >= 0; i--) {
			if (!action.action(getByIndex(i))) {
				return false;
			}
		}
		return true;
	}
}
