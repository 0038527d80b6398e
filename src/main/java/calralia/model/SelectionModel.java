/*
 * Keeps the selection in a HashList keyed by element id and reports each change to one optional
 * listener in two steps. First beforeEvent may veto the change; onEvent follows after the HashList
 * is updated. select, deselect and clear each build their ListEvent first, carrying the index the
 * element will take or had, so a vetoed change leaves the selection untouched. Without a listener
 * every change goes through.
 */
package calralia.model;

import java.util.Iterator;
import java.util.List;

import calralia.core.model.ISelectionModel;
import calralia.event.IListener;
import calralia.event.ListEvent;

/**
 * The selected elements. Its ListEvents are fired after the change, so contains already agrees
 * with them.
 */
public class SelectionModel implements ISelectionModel<Element> {

	private final HashList<Element> selection = new HashList<Element>();
	private transient IListener<ListEvent<Element>> listener;

	public boolean select(Element element) {
		if (element == null || contains(element)) {
			return false;
		}
		// The index is the current size, the position the element will take at the end.
		ListEvent<Element> event = new ListEvent<Element>(this, ListEvent.KIND_ADD, element, selection.size());
		if (listener != null && !listener.beforeEvent(event)) {
			return false;
		}
		selection.add(element);
		if (listener != null) {
			listener.onEvent(event);
		}
		return true;
	}

	public boolean deselect(Element element) {
		if (!contains(element)) {
			return false;
		}
		ListEvent<Element> event = new ListEvent<Element>(this, ListEvent.KIND_REMOVE, element, selection.indexOf(element));
		if (listener != null && !listener.beforeEvent(event)) {
			return false;
		}
		selection.removeById(element.getId());
		if (listener != null) {
			listener.onEvent(event);
		}
		return true;
	}

	/**
	 * The event carries the former selection.
	 */
	public void clear() {
		if (selection.isEmpty()) {
			return;
		}
		List<Element> old = selection.toDatas();
		ListEvent<Element> event = new ListEvent<Element>(this, ListEvent.KIND_CLEAR, old, 0);
		if (listener != null && !listener.beforeEvent(event)) {
			return;
		}
		selection.clearAll();
		if (listener != null) {
			listener.onEvent(event);
		}
	}

	public boolean contains(Element element) {
		// Requires the very object stored under the id, not merely an element with the same id.
		return element != null && selection.getById(element.getId()) == element;
	}

	public Iterator<Element> iterator() {
		return selection.iterator();
	}

	public boolean accept(Element element) {
		return contains(element);
	}

	public void setListener(IListener<ListEvent<Element>> listener) {
		this.listener = listener;
	}
}
