package calralia.model;

import java.util.HashMap;
import java.util.Map;

import calralia.Consts;
import calralia.Utils;
import calralia.core.model.IElement;
import calralia.event.ElementPropertyChangeEvent;
import calralia.event.PropertyChangeEvent;
import calralia.event.StyleChangeEvent;

/**
 * A data that is drawn: it has styles of its own, a visible flag and a layer.
 */
public class Element extends Data implements IElement {

	private Map<String, Object> styles;
	private boolean visible = true;
	/**
	 * An id that names no layer of the box, as this one, puts the element in the first layer.
	 */
	private Integer layerId = Integer.valueOf(-1);

	public Object getStyle(String key) {
		return styles == null ? null : styles.get(key);
	}

	public void setStyle(String key, Object value) {
		Object oldValue = getStyle(key);
		if (Utils.equals(oldValue, value)) {
			return;
		}
		StyleChangeEvent event = new StyleChangeEvent(this, key, oldValue, value);
		if (!beforeEvent(event)) {
			return;
		}
		if (styles == null) {
			styles = new HashMap<String, Object>();
		}
		styles.put(key, value);
		onEvent(event);
	}

	/**
	 * The element's own flag.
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

	public Integer getLayerId() {
		return layerId;
	}

	/**
	 * Takes the id of a layer in the LayerBox; the values fired are never null.
	 */
	public void setLayerId(Integer layerId) {
		if (layerId == null || layerId.equals(this.layerId)) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_LAYER_ID, this.layerId, layerId);
		if (!beforeEvent(event)) {
			return;
		}
		this.layerId = layerId;
		onEvent(event);
	}

	@Override
	protected PropertyChangeEvent createPropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		return new ElementPropertyChangeEvent(this, propertyName, oldValue, newValue);
	}
}
