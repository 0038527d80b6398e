/*
 * Holds the drawn state of a model element (per-key styles, its own visible flag, layer id, image
 * key and alarm state) and announces every change in the same order. It returns early on no
 * change, builds an event, lets beforeEvent veto it, stores the value, then calls onEvent.
 * visibleState caches the combined visibility of the element and its ancestors and is recomputed
 * only by invalidateVisibility, so isVisible(Network) can be stale until that runs after a parent,
 * flag or group expansion changes. Property events come from createPropertyChangeEvent, so
 * subclasses such as Node and Link fire ElementPropertyChangeEvent too.
 */
package calralia.model;

import java.util.HashMap;
import java.util.Map;

import calralia.Consts;
import calralia.Utils;
import calralia.alarm.AlarmState;
import calralia.alarm.AlarmStateChangeEvent;
import calralia.core.layout.LinkRouter;
import calralia.core.model.IElement;
import calralia.event.ElementPropertyChangeEvent;
import calralia.event.PropertyChangeEvent;
import calralia.event.StyleChangeEvent;
import calralia.network.Network;

/**
 * A data that is drawn: it has styles of its own, a visible flag and a layer.
 */
public class Element extends Data implements IElement {

	/**
	 * Created on the first accepted setStyle, so an element that never gets a style holds no map;
	 * getStyle treats a null map as every key absent.
	 */
	private Map<String, Object> styles;
	private boolean visible = true;
	/**
	 * An id that names no layer of the box, as this one, puts the element in the first layer.
	 */
	private Integer layerId = Integer.valueOf(-1);
	/**
	 * The own flag and the ancestors', as invalidateVisibility() last found them.
	 */
	private boolean visibleState = true;
	/**
	 * An image key for ImageCache; null shows the default image.
	 */
	private Object image;
	private AlarmState alarmState;

	public Object getStyle(String key) {
		return styles == null ? null : styles.get(key);
	}

	/**
	 * The equality check comes first, so setting a style to its current value fires no event. The
	 * map is created only after beforeEvent accepts, so a vetoed first style leaves styles null.
	 * Storing null keeps the key with a null value, which getStyle cannot tell from an absent key.
	 */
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
		// A null id is ignored rather than stored, so layerId never becomes null and the fired
		// values are never null.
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

	/**
	 * Whether the element is shown in the network: it and its ancestors are visible, no ancestor
	 * group below the subnetwork is collapsed (as invalidateVisibility() last found), and it lies
	 * in the network's current subnetwork.
	 */
	public boolean isVisible(Network network) {
		// Reference comparison: the element counts as shown only in the very subnetwork object the
		// network currently shows, and visibleState may be stale.
		return visibleState && LinkRouter.getSubnetwork(this) == network.getCurrentSubnetwork();
	}

	/**
	 * Finds again whether this element and its ancestors are visible and no ancestor group up to
	 * the enclosing subnetwork is collapsed; returns true when that changed.
	 */
	public boolean invalidateVisibility() {
		boolean old = visibleState;
		visibleState = visible;
		// The walk stops at the first hidden or collapsed ancestor, because visibleState is then
		// false and the loop condition fails. It also stops before an ISubnetwork ancestor, so
		// that subnetwork's own flag and expansion are not counted. Example: a visible node in a
		// collapsed Group inside a Subnetwork gets false at the group and never looks at the
		// subnetwork.
		for (Data data = getParent(); visibleState && data != null && !(data instanceof ISubnetwork); data = data.getParent()) {
			// A parent that is a hidden Element, or a Group that is not expanded, makes the result
			// false; other Data parents leave it true.
			visibleState = !(data instanceof Element && !((Element) data).isVisible() || data instanceof Group && !((Group) data).isExpanded());
		}
		return old != visibleState;
	}

	/**
	 * The ElementUI subclass that shows this element, or null for none.
	 */
	public Class<?> getUIClass() {
		return null;
	}

	public Object getImage() {
		return image;
	}

	public void setImage(Object image) {
		if (Utils.equals(this.image, image)) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_IMAGE, this.image, image);
		if (!beforeEvent(event)) {
			return;
		}
		this.image = image;
		onEvent(event);
	}

	public AlarmState getAlarmState() {
		return alarmState;
	}

	/**
	 * Fires an AlarmStateChangeEvent "alarm.state"; the view then shows the alarm bubble, or
	 * hides it for null.
	 */
	public void setAlarmState(AlarmState alarmState) {
		// Reference comparison, so two distinct but equal AlarmState objects still fire an event.
		if (this.alarmState == alarmState) {
			return;
		}
		PropertyChangeEvent event = new AlarmStateChangeEvent(this, Consts.PROPERTYNAME_ALARM_STATE, this.alarmState, alarmState);
		if (!beforeEvent(event)) {
			return;
		}
		this.alarmState = alarmState;
		onEvent(event);
	}

	/**
	 * Every property event of Element and its subclasses goes through here, so listeners receive
	 * ElementPropertyChangeEvent; setStyle and setAlarmState build their own event types instead.
	 */
	@Override
	protected PropertyChangeEvent createPropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		return new ElementPropertyChangeEvent(this, propertyName, oldValue, newValue);
	}
}
