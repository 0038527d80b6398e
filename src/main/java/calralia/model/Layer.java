/*
 * A data with a visible flag whose changes pass through beforeEvent and onEvent; a vetoed change
 * leaves the flag as it was. Its id is what an element's layer id refers to when LayerBox looks
 * the layer up.
 */
package calralia.model;

import calralia.Consts;
import calralia.core.model.ILayer;
import calralia.event.PropertyChangeEvent;

/**
 * A level of the drawing: a LayerBox draws its layers first to last, and an element is in the
 * layer whose id is its layer id.
 */
public class Layer extends Data implements ILayer {

	private boolean visible = true;

	public Layer() {
	}

	/**
	 * A hidden layer's elements are neither drawn nor hit.
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (this.visible == visible) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_VISIBLE, this.visible, visible);
		if (!beforeEvent(event)) {
			return;
		}
		this.visible = visible;
		onEvent(event);
	}
}
