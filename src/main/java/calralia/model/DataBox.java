/*
 * Keeps the box in step with the trees: add makes the box each data's listener, so a ChildAddEvent
 * from any held data comes back to onEvent and pulls the new child in, while a ChildRemoveEvent
 * makes a child that is still held a root. When the parent is held, remove goes through that path:
 * leaving the parent lists the data as a root, and removeTree then drops it from both lists. Links
 * are attached on entry and detached on leaving.
 */
package calralia.model;

import java.util.Iterator;
import java.util.List;

import calralia.core.model.IDataBox;
import calralia.event.ChildAddEvent;
import calralia.event.ChildRemoveEvent;
import calralia.event.IListener;
import calralia.event.ListEvent;
import calralia.event.PropertyChangeEvent;

/**
 * Holds datas with their descendants, and the roots (the datas without a parent) in stacking
 * order, the last on top. The box is the listener of every data in it: it passes their property
 * events on to its property change listener, and fires its own ListEvents to its listener.
 */
public class DataBox<T extends Data> implements IDataBox<T>, IListener<PropertyChangeEvent> {

	protected final HashList<T> datas = new HashList<T>();
	private final HashList<T> roots = new HashList<T>();
	private transient IListener<ListEvent<T>> listener;
	private transient IListener<PropertyChangeEvent> propertyChangeListener;

	/**
	 * Adds the data, then those of its descendants not in the box yet.
	 */
	public boolean add(T data) {
		// A duplicate returns false, which also ends the recursion for children already held.
		if (data == null || contains(data)) {
			return false;
		}
		// The event index is the data's place at the end of the list.
		ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_ADD, data, datas.size());
		if (!beforeListEvent(event)) {
			return false;
		}
		datas.add(data);
		if (data.getParent() == null) {
			roots.add(data);
		}
		data.setListener(this);
		if (data instanceof Link) {
			((Link) data).attach();
		}
		onListEvent(event);
		for (Object child : data.getChildren()) {
			// Children have this data as their parent, so none of them is listed as a root.
			add((T) child);
		}
		return true;
	}

	/**
	 * Takes the data from its parent, then removes its descendants and the data itself.
	 */
	public boolean remove(T data) {
		// A parent that vetoes the removal leaves the whole tree in the box.
		if (!contains(data) || data.getParent() != null && !data.getParent().removeChild(data)) {
			return false;
		}
		return removeTree(data);
	}

	private boolean removeTree(T data) {
		// Descendants go first, so their remove events come before their ancestor's; they keep
		// their parent links.
		for (Object child : data.getChildren()) {
			if (contains((Data) child)) {
				removeTree((T) child);
			}
		}
		// The index is read before the data leaves the list.
		ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_REMOVE, data, datas.indexOf(data));
		if (!beforeListEvent(event)) {
			return false;
		}
		datas.removeById(data.getId());
		roots.removeById(data.getId());
		data.setListener(null);
		if (data instanceof Link) {
			((Link) data).detach();
		}
		onListEvent(event);
		return true;
	}

	/**
	 * The event carries every data the box held.
	 */
	public void clear() {
		// A snapshot taken before the lists are emptied, so the loop below still reaches every
		// data.
		List<T> old = datas.toDatas();
		ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_CLEAR, old, 0);
		if (!beforeListEvent(event)) {
			return;
		}
		datas.clearAll();
		roots.clearAll();
		for (T data : old) {
			data.setListener(null);
			if (data instanceof Link) {
				((Link) data).detach();
			}
		}
		onListEvent(event);
	}

	public boolean contains(Data data) {
		// Looks up by id, then compares identity, so another object with the same id does not
		// count.
		return data != null && datas.getById(data.getId()) == data;
	}

	public T getById(int id) {
		return datas.getById(id);
	}

	public int size() {
		return datas.size();
	}

	/**
	 * Every data in the box, not only the roots.
	 */
	public Iterator<T> iterator() {
		return datas.iterator();
	}

	public HashList<T> getRoots() {
		return roots;
	}

	public boolean accept(T data) {
		return contains(data);
	}

	public void setListener(IListener<ListEvent<T>> listener) {
		this.listener = listener;
	}

	public void setPropertyChangeListener(IListener<PropertyChangeEvent> listener) {
		this.propertyChangeListener = listener;
	}

	private boolean beforeListEvent(ListEvent<T> event) {
		return listener == null || listener.beforeEvent(event);
	}

	private void onListEvent(ListEvent<T> event) {
		if (listener != null) {
			listener.onEvent(event);
		}
	}

	public boolean beforeEvent(PropertyChangeEvent event) {
		return propertyChangeListener == null || propertyChangeListener.beforeEvent(event);
	}

	/**
	 * A child added to a data in the box joins the box and is no root; a removed child that
	 * stays in the box becomes a root.
	 */
	public void onEvent(PropertyChangeEvent event) {
		if (event instanceof ChildAddEvent) {
			T child = (T) event.newValue;
			// A held root that gains a parent stops being a root; if the child is already held,
			// add returns false at once.
			roots.removeById(child.getId());
			add(child);
		} else if (event instanceof ChildRemoveEvent) {
			T child = (T) event.newValue;
			if (contains(child)) {
				roots.add(child);
			}
		}
		// Every property event, child events included, reaches this listener only after the box
		// has updated its lists.
		if (propertyChangeListener != null) {
			propertyChangeListener.onEvent(event);
		}
	}
}
