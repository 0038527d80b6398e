/*
 * Keeps a tree through a parent link on each child and a child list on each parent, which addChild
 * and removeChild change together. Every mutator first checks whether it would change anything,
 * builds its event, lets the listener veto it, then changes state and reports the event; with no
 * listener set, nothing is vetoed.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Consts;
import calralia.Utils;
import calralia.core.layout.SequentialIdGenerator;
import calralia.core.model.IData;
import calralia.event.ChildAddEvent;
import calralia.event.ChildIndexChangeEvent;
import calralia.event.ChildRemoveEvent;
import calralia.event.IListener;
import calralia.event.PropertyChangeEvent;

/**
 * Base of the model: an id, a name, a parent and children, and one listener slot. Changes are
 * fired as Dispatcher fires them: beforeEvent may veto, then the change, then onEvent.
 */
public class Data implements IData {

	/**
	 * The initializer runs before any constructor body, so the generator receives this object
	 * before it is fully set up.
	 */
	private final int id = SequentialIdGenerator.getInstance().generate(this);
	private String name;
	private Data parent;
	private List<Data> children = new ArrayList<Data>();
	private transient IListener<PropertyChangeEvent> listener;

	public Data() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Setting the same name, or null again, fires nothing.
		if (Utils.equals(this.name, name)) {
			return;
		}
		PropertyChangeEvent event = createPropertyChangeEvent(Consts.PROPERTYNAME_NAME, this.name, name);
		if (!beforeEvent(event)) {
			return;
		}
		this.name = name;
		onEvent(event);
	}

	/**
	 * Null at the top of the tree.
	 */
	public Data getParent() {
		return parent;
	}

	/**
	 * Raw, so callers may take it as a list of any Data subtype.
	 */
	public List getChildren() {
		// The live list: changes made through it skip the events and the children's parent links.
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public int getChildrenCount() {
		return children.size();
	}

	public int getChildIndex(Data child) {
		return children.indexOf(child);
	}

	/**
	 * Moves a child among its siblings; the last index puts it on top.
	 */
	public void setChildIndex(Data child, int index) {
		// index is the place after the child is taken out; e.g. [A, B, C] with A moved to 2
		// becomes [B, C] and then [B, C, A].
		int oldIndex = children.indexOf(child);
		if (oldIndex < 0 || oldIndex == index) {
			return;
		}
		ChildIndexChangeEvent event = new ChildIndexChangeEvent(this, child, oldIndex, index);
		if (!beforeEvent(event)) {
			return;
		}
		children.remove(oldIndex);
		children.add(index, child);
		onEvent(event);
	}

	public boolean isDescendantOf(Data ancestor) {
		// Starts from the parent, so a data is never its own descendant.
		for (Data data = parent; data != null; data = data.parent) {
			if (data == ancestor) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the child from its former parent first. Refuses this data itself and its ancestors.
	 */
	public boolean addChild(Data child) {
		// isDescendantOf(child) refuses a child that would become its own ancestor and close a
		// loop in the tree.
		if (child == null || child.parent == this || child == this || isDescendantOf(child)) {
			return false;
		}
		if (child.parent != null && !child.parent.removeChild(child)) {
			return false;
		}
		ChildAddEvent event = new ChildAddEvent(this, child);
		if (!beforeEvent(event)) {
			return false;
		}
		children.add(child);
		// The list and the parent link change together, after the veto and before onEvent, so the
		// listener sees the finished state.
		child.parent = this;
		onEvent(event);
		return true;
	}

	public boolean removeChild(Data child) {
		if (child == null || child.parent != this) {
			return false;
		}
		ChildRemoveEvent event = new ChildRemoveEvent(this, child);
		if (!beforeEvent(event)) {
			return false;
		}
		children.remove(child);
		child.parent = null;
		onEvent(event);
		return true;
	}

	/**
	 * Elements fire ElementPropertyChangeEvents instead.
	 */
	protected PropertyChangeEvent createPropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		return new PropertyChangeEvent(this, propertyName, oldValue, newValue);
	}

	public void setListener(IListener<PropertyChangeEvent> listener) {
		this.listener = listener;
	}

	public boolean beforeEvent(PropertyChangeEvent event) {
		return listener == null || listener.beforeEvent(event);
	}

	public void onEvent(PropertyChangeEvent event) {
		if (listener != null) {
			listener.onEvent(event);
		}
	}
}
